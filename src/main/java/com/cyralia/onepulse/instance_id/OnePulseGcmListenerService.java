/*
 * Turns Firebase Cloud Messaging data pushes into system notifications and stores refreshed
 * registration tokens. onCreate registers the "default" channel on Android O and later.
 * onMessageReceived reads the payload and picks the activity to open, depending on whether
 * OnePulseApp has a current user. For a signed-in user it also hands the data token to
 * PushPulsesManager. It then calls sendNotification, which posts under the id held in
 * notificationId. A payload whose "test" value is "true" short-circuits to a notification that
 * opens TestNotificationActivity.
 */
package com.cyralia.onepulse.instance_id;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.TestNotificationActivity;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.PushPulsesManager;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class OnePulseGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "GcmIntentService";
    /**
     * The same string is the channel id and its visible name, and sendNotification must build with
     * this id for the notification to appear on Android O and later.
     */
    private static final String PRIMARY_CHANNEL = "default";
 
    /**
     * This value is shared between onMessageReceived and sendNotification, and it serves both as
     * the PendingIntent request code and as the notification id. The test path runs before a new
     * id is generated, so it uses whatever value is held, which is 0 in a fresh service instance.
     */
    private int notificationId;
    /**
     * This is assigned in onMessageReceived before either sendNotification call, and
     * sendNotification depends on that order.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this,
                PRIMARY_CHANNEL);
        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. On older versions, sound, lights and
        // vibration come from the builder settings in sendNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb.setDefaults(Notification.DEFAULT_VIBRATE);
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
            NotificationChannel channel =
                    new NotificationChannel(PRIMARY_CHANNEL,
                            PRIMARY_CHANNEL,
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
            // Once a channel with this id exists on a device, calling createNotificationChannel
            // again does not change its sound or importance. Edits here therefore reach only
            // installs that have not yet created the channel.
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,
                    audioAttributes);
            channel.setBypassDnd(false);
            nm.createNotificationChannel(channel);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        // getData holds string keys and values; the map is used raw here, so values are cast to
        // String when read.
        Map data = remoteMessage.getData();

        super.onMessageReceived(remoteMessage);

        OnePulseApp app = (OnePulseApp)getApplication();
        User user = app.getCurrentUser();
        boolean loggedIn = false;
        if (user != null) {
            loggedIn = true;
        }

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Utils.logd(TAG, "Got from: " + from + " data: " + data);


        String data_token;
        String local_message;

        Boolean test = false;
        if (data.containsKey("test")) {
            // Boolean.valueOf yields true only for "true" in any letter case. Any other value, or
            // an absent key, leaves test false.
            test = Boolean.valueOf((String)data.get("test"));
        }
        if(test) {
            Intent i = new Intent(this, TestNotificationActivity.class);
            PendingIntent pi = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_ONE_SHOT);
            sendNotification(pi, "Test Notification!");
            return;
        }

        // A missing data_token is reported to Crashlytics and Timber but is not fatal. Execution
        // goes on with data_token null, and that null reaches SectionsActivity.createIntent and
        // PushPulsesManager.addToken.
        if(!data.containsKey("data_token")){
            FirebaseCrashlytics.getInstance().recordException(new Throwable("datatoken missing from push notification"));
            if(loggedIn == true) {
                Timber.e(app.userError(user, "datatoken missing from push notification"));
            } else {
                Timber.e("no user datatoken missing from push notification");
            }
        }

        data_token = (String)data.get("data_token");

        // This is the notification body; it is null when the payload has no local_message key.
        local_message = (String)data.get("local_message");

        AnalyticManager.logEvent("PUSH_RECEIVED", new HashMap<String, String>());

        // Post notification of received message.
        notificationId = PreferencesHelper.generatePushNotificationId();
        Intent intent;
        // Without a user, the notification opens ExplanationActivity. With one, it opens
        // SectionsActivity for the token and registers the token with PushPulsesManager. Any
        // Throwable from addToken is recorded and swallowed, so the notification is still posted.
        if (!loggedIn) {
            intent = ExplanationActivity.createIntent(this);
        } else {
            intent = SectionsActivity.createIntent(this, data_token);
            try {
                PushPulsesManager.addToken(data_token);
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("FAILED PushPulsesManager.addToken(dataToken)"));
                if(loggedIn) {
                    Timber.e(app.userError(user, "FAILED PushPulsesManager.addToken(dataToken)"));
                } else {
                    Timber.e("no user FAILED PushPulsesManager.addToken(dataToken)");
                }
            }
        }


        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so tapping the notification
        // fires it a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        sendNotification(pendingIntent, local_message);
    }

    private void sendNotification(PendingIntent pendingIntent, String message) {
        // BigTextStyle lets a long message expand, while setContentText is the collapsed line.
        // setSound, setLights, setPriority and setDefaults take effect only below Android O, where
        // no channel governs these.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PRIMARY_CHANNEL)
                .setSmallIcon(R.drawable.new_logo)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setLights(ContextCompat.getColor(this, R.color.white),1500,3000)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);
        // notify replaces any showing notification with the same id; distinct ids from
        // PreferencesHelper keep separate pushes visible.
        mNotificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM registration
     * token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        // Each new token is written with PreferencesHelper.saveInstanceIdToken, the same store
        // InstanceIdRegisterTask writes to.
        super.onNewToken(token);

        Log.d("TAG", "New token: " + token);

        PreferencesHelper.saveInstanceIdToken(token);
    }
}
