// Stand-in for the Firebase Remote Config SDK (old activateFetched API), which can't be had here: no service
// to fetch from, so a fetch completes successfully with nothing new and values come from the app's defaults.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                synchronized (FirebaseRemoteConfig.this) {
                    return settings;
                }
            }
        };
    }

    /** Nothing can be fetched here: the task succeeds at once and brings no values. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.d(TAG, "fetch (cache " + cacheExpirationSeconds + " s): no service here, nothing fetched");
        return Tasks.forResult(null);
    }

    /** Returns false: there are never fetched values to activate. */
    public boolean activateFetched() {
        return false;
    }

    public synchronized boolean getBoolean(String key) {
        Object value = defaults.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim().toLowerCase();
        return text.equals("true") || text.equals("1") || text.equals("yes") || text.equals("on");
    }
}
