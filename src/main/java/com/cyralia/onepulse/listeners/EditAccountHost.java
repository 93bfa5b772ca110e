/*
 * A host implements this callback to be told that telephone actions have succeeded.
 */
package com.cyralia.onepulse.listeners;

public interface EditAccountHost {
    public void onSuccessTelephoneActions();
}
