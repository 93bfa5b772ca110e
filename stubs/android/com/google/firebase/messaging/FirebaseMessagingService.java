// Stand-in for Firebase Messaging's service base class, which can't be had here: a plain Service whose hooks
// do nothing; no push reaches this machine, so messages come only from whoever calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.d("FirebaseMessaging", "onMessageReceived from " + message.getFrom());
    }

    public void onNewToken(String token) {
        Log.d("FirebaseMessaging", "onNewToken " + token);
    }
}
