// Stand-in for the Segment Analytics SDK, which can't be had here: logs and records identify, track and alias.
package com.segment.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Analytics {

    private static final String TAG = "Segment";
    private static Analytics instance;

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Analytics() {
    }

    public static synchronized Analytics with(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /** The third argument is Segment's per-call options; the app passes null. */
    public void identify(String userId, Traits traits, Object options) {
        record("identify " + userId + " " + traits);
    }

    public void track(String event, Properties properties) {
        record("track " + event + " " + properties);
    }

    public void alias(String newId) {
        record("alias " + newId);
    }

    private void record(String call) {
        calls.add(call);
        Log.d(TAG, call);
    }
}
