/*
 * Handles only registration token refreshes from Firebase messaging: each new token is logged at
 * debug level and then saved through PreferencesHelper.saveInstanceIdToken, as in
 * OnePulseGcmListenerService.
 */
package com.cyralia.onepulse.instance_id;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.cyralia.onepulse.api.PreferencesHelper;

public class OnePulseInstanceIdListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("TAG", "New token: " + token);

        PreferencesHelper.saveInstanceIdToken(token);
    }
}
