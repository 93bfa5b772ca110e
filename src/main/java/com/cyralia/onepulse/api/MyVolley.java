package com.cyralia.onepulse.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue. init(Context) must run once (OnePulseApp.onCreate)
 * before any request is made.
 */
public class MyVolley {

    private static final String TAG = MyVolley.class.getSimpleName();

    private static RequestQueue mRequestQueue;
    private static Context appContext;

    private MyVolley() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new Application (e.g. a restarted process) gets a new queue bound to it.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(appContext);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * The application context given to init, used to read settings (e.g. default_api_url).
     */
    static Context getContext() {
        return appContext;
    }
}
