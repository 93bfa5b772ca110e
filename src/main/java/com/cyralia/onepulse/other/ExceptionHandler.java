/*
 * Logs the crash event named by the app object to AnalyticManager, adding device_type=Android only
 * for APP_LAUNCH_CRASH, then passes the throwable to the wrapped handler.
 */
package com.cyralia.onepulse.other;

import android.content.Context;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.utils.AnalyticManager;

import java.util.HashMap;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultUEH;
    private Context appContext;

    public ExceptionHandler(Context app, Thread.UncaughtExceptionHandler defaultUEH) {
        mDefaultUEH = defaultUEH;
        appContext = app;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // appContext must be an OnePulseApp, or this cast throws inside the handler.
        final String crashEvent = ((OnePulseApp) appContext).getCrashEvent();
        if (crashEvent != null) {
            HashMap<String, String> logMap = new HashMap<>();
            if (crashEvent.equals(Constants.AppEventsConstants.APP_LAUNCH_CRASH)) {
                logMap.put(Constants.DEVICE_TYPE, Constants.ANDROID);
            }
            AnalyticManager.logEvent(crashEvent, logMap);
        }
        // Runs whether or not anything was logged; mDefaultUEH must not be null.
        mDefaultUEH.uncaughtException(t, e);
    }
}
