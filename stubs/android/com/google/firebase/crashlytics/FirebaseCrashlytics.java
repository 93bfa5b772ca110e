// Stand-in for the Firebase Crashlytics SDK, which can't be had here: logs and records what the app hands it, and,
// once Firebase starts, the crashes that reach its uncaught-exception handler.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    /** The handler that was there before the first start: the system's, in a fresh process. */
    private static final Thread.UncaughtExceptionHandler SYSTEM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    private final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<Throwable>());
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Called by FirebaseApp when the app starts: records every uncaught exception as a crash, then hands it on to
     * the system's handler. (A device starts the SDK once per process; the app may start many times in one JVM
     * here, so each start wraps the handler from before the first one.)
     */
    public void start() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                recorded.add(throwable);
                Log.e(TAG, "crash in " + thread.getName() + " (user " + userId + ")", throwable);
                if (SYSTEM_HANDLER != null) {
                    SYSTEM_HANDLER.uncaughtException(thread, throwable);
                } else {
                    throwable.printStackTrace(); // as the JVM does when there is no handler
                }
            }
        });
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.d(TAG, "setUserId " + identifier);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "setCustomKey " + key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        recorded.add(throwable);
        Log.w(TAG, "recordException (user " + userId + ")", throwable);
    }
}
