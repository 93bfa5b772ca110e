/*
 * Sends analytics events to Segment, the Facebook app events logger and Firebase, adding the
 * current user from the app and Adjust attribution where available. Every method is static and
 * gets the application through FacebookSdk.getApplicationContext(), cast to OnePulseApp where the
 * user is needed. segmentIdentify registers user traits with Segment, logEvent sends one event to
 * both Segment and Facebook on a background thread, and logFirebaseEvent logs to Firebase on the
 * calling thread.
 */
package com.cyralia.onepulse.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.User;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.HashMap;

public class AnalyticManager {

    public static void segmentIdentify() {
        User user = ((OnePulseApp) FacebookSdk.getApplicationContext()).getCurrentUser();
        Traits traits = new Traits();
        // add adjust tracking channel
        if (Adjust.getAttribution() != null) {
            // OsName is added only together with a non-empty network, so attribution with a
            // campaign but no network gives a campaign trait without OsName.
            if (!TextUtils.isEmpty(Adjust.getAttribution().network)) {
                traits.putValue("[Adjust]Network", Adjust.getAttribution().network);
                traits.putValue("[Adjust]OsName", "android");
            }
            if (!TextUtils.isEmpty(Adjust.getAttribution().campaign)) {
                traits.putValue("[Adjust]Campaign", Adjust.getAttribution().campaign);
            }
        }

        // With no current user nothing reaches Segment, and the Adjust traits built above are
        // dropped.
        if (user != null) {
            // Both branches set the name; the email is added only when it is non-empty.
            if (!TextUtils.isEmpty(user.getEmail())) {
                traits.putName(user.getDisplayName(FacebookSdk.getApplicationContext()));
                traits.putEmail(user.getEmail());
            } else {
                traits.putName(user.getDisplayName(FacebookSdk.getApplicationContext()));
            }

            Analytics.with(((OnePulseApp) FacebookSdk.getApplicationContext())).identify(user.getId(), traits, null);
        }
    }

    public static void logEvent(String event, HashMap<String, String> params) {
        // Each call starts a fresh thread, so the caller never waits, and events from separate
        // calls can reach the SDKs in any order. The params map is read on that thread, so callers
        // should not change it after the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Properties properties = new Properties();
                for (String key : params.keySet()) {
                    properties.putValue(key, params.get(key));
                }
                User user = ((OnePulseApp) FacebookSdk.getApplicationContext()).getCurrentUser();
                if (user != null) {
                    // These keys are written after the params, so they replace any params entries
                    // with the same names; tracking_id below does the same.
                    properties.putValue("user_id", user.getId());
                    properties.putValue("display_name", user.getDisplayName(FacebookSdk.getApplicationContext()));
                }
                properties.put("tracking_id", PreferencesHelper.getTrackingId());

                // The Facebook bundle is built from params alone, so it carries no user, tracking
                // id or Adjust fields.
                Bundle eventProperties = new Bundle();
                for (String key : params.keySet()) {
                    eventProperties.putString(key, params.get(key));
                }
                AppEventsLogger logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
                logger.logEvent(event, eventProperties);
                // add adjust tracking channel
                if (Adjust.getAttribution() != null) {
                    if (!TextUtils.isEmpty(Adjust.getAttribution().network)) {
                        properties.putValue("[Adjust]Network", Adjust.getAttribution().network);
                        properties.putValue("[Adjust]OsName", "android");
                    }
                    if (!TextUtils.isEmpty(Adjust.getAttribution().campaign)) {
                        properties.putValue("[Adjust]Campaign", Adjust.getAttribution().campaign);
                    }
                }

                Utils.logd("AnalyticManager", event);
                Utils.logd("AnalyticManager", properties.toString());

                // Segment gets the params plus user, tracking id and Adjust fields, unlike the
                // Facebook event above.
                Analytics.with(FacebookSdk.getApplicationContext()).track(event, properties);
            }
        }).start();
    }

    public static void logFirebaseEvent(String eventName, HashMap<String, String> params) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(((OnePulseApp) FacebookSdk.getApplicationContext()));
        Bundle properties = new Bundle();
        for (String key : params.keySet()) {
            properties.putString(key, params.get(key));
        }
        firebaseAnalytics.logEvent(eventName, properties);
    }

    /**
     * Calls getId directly, so user must not be null.
     */
    public static void mixpanelAlias(User user) {
        Analytics.with(FacebookSdk.getApplicationContext()).alias(user.getId());
    }
}
