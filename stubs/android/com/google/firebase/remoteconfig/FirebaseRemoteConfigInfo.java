// Stand-in for Firebase Remote Config's info (old API), which can't be had here: gives back the settings in use.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
