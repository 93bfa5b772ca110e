// Stand-in for the Facebook SDK's app events logger, which can't be had here: logs and records the events.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        String event = eventName + " " + parameters;
        EVENTS.add(event);
        Log.d("AppEventsLogger", "logEvent " + event);
    }
}
