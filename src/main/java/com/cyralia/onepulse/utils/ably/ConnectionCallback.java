/*
 * Receives one connection outcome: null on success, otherwise the failure.
 */
package com.cyralia.onepulse.utils.ably;

public interface ConnectionCallback {
    void onConnectionCallback(Exception error);
}
