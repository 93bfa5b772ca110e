// Stand-in for the Firebase Crashlytics SDK, which can't be had here: logs and records what the app hands it.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<Throwable>());
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.d(TAG, "setUserId " + identifier);
    }

    public void recordException(Throwable throwable) {
        recorded.add(throwable);
        Log.w(TAG, "recordException (user " + userId + ")", throwable);
    }
}
