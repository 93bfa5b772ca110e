// Stand-in for the Facebook SDK core, which can't be had here: keeps the application context the app runs in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /** The app's Application hands its context here when it starts. */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The context given to sdkInitialize; before that, the Application of the running process (the real SDK
     * starts itself from a content provider, which this stand-in can't declare).
     */
    public static Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application != null) {
                    applicationContext = (Context) application;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("FacebookSdk: no application context", e);
            }
        }
        return applicationContext;
    }
}
