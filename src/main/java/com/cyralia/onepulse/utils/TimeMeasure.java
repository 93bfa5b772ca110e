/*
 * Logs the milliseconds between start and end for a tag, keeping start times in one static map
 * shared by all callers.
 */
package com.cyralia.onepulse.utils;

import android.util.Log;

import java.util.HashMap;

public class TimeMeasure {

    public static final String TIME_MEASURE = "TIME_MEASURE";

    public static HashMap<String, Long> startTime = new HashMap<>();

    public static void start(String tag) {
        startTime.put(tag, System.currentTimeMillis());
        Log.d(TIME_MEASURE, "started " + tag);
    }

    public static void end(String tag) {
        // An unknown tag logs nothing. The entry is never removed, so a repeated end measures from
        // the same start.
        if (startTime.get(tag) == null) {
            return;
        }
        Log.d(TIME_MEASURE, "finished " + tag + " " + (System.currentTimeMillis() - startTime.get(tag)));
    }
}
