// Stand-in for the Firebase Remote Config SDK (old activateFetched API), which can't be had here: a fetch reads
// the values the backend stand-in serves at GET <the app's saved base URL>/config (the setting the app's own
// calls read, PreferencesHelper.restoreBaseUrl; read only, so the app's API state is left alone), and activateFetched makes them the ones read; until then the app's defaults apply.
// The cache expiration is not honoured: every fetch asks again.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.cyralia.onepulse.api.PreferencesHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> fetched = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();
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

    /** Reads the served values on a thread of its own; the task ends on the main thread. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final String url = PreferencesHelper.restoreBaseUrl() + "/config";
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    JSONObject values = new JSONObject(body.toString("UTF-8"));
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched.clear();
                        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            fetched.put(key, values.get(key));
                        }
                    }
                    Log.d(TAG, "fetched " + values);
                    done.setResult(null);
                } catch (Exception e) {
                    Log.w(TAG, "fetch from " + url + " failed: " + e);
                    done.setException(e);
                }
            }
        }).start();
        return done.getTask();
    }

    /** Makes the last fetched values the ones read; false when nothing was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched.isEmpty()) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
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
