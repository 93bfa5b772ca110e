// Stand-in for Firebase Instance ID's result type, which can't be had here: holds the stand-in's token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
