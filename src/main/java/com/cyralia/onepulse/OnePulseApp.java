package com.cyralia.onepulse;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.OnePulseApiClient;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.PulseClosedEvent;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.events.UpdateUserPushTokenEvent;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.network.LoggingInterceptor;
import com.cyralia.onepulse.other.ExceptionHandler;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.utils.ably.AblyConnection;
import com.cyralia.onepulse.utils.ably.ConnectionCallback;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Application object named by the manifest. It sets up the preferences, crash handler and SDKs,
 * and holds the signed-in user, region, features, the crash event name, the HTTP clients and the
 * pulse whose realtime channel the app is in.
 */
public class OnePulseApp extends Application {

    private static final String TAG = OnePulseApp.class.getSimpleName();

    private User user;
    private Region region;
    private Feature feature;
    /**
     * Analytics event name logged by ExceptionHandler when the app crashes, set by the screen in
     * front (e.g. APP_LAUNCH_CRASH, PULSE_CRASH). Null logs nothing.
     */
    private String crashEvent;

    private OkHttpClient okHttpClient;
    private OnePulseApiClient onePulseApiClient;

    /**
     * The enrolment handed to enrolPulse, kept until unsubscribeFromPulse.
     */
    private PulseEnrol queuedPulse;
    /**
     * Its presence channel, while the app is in it.
     */
    private Channel pulseChannel;

    @Override
    public void onCreate() {
        super.onCreate();

        // Every static PreferencesHelper method reads the preferences set up here.
        new PreferencesHelper(this);
        MyVolley.init(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        // Firebase first: Crashlytics' crash handler is the default that ExceptionHandler hands on to.
        FirebaseApp.initializeApp(this);

        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }

        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));

        user = PreferencesHelper.restoreUser();
        region = PreferencesHelper.restoreRegion();
        feature = PreferencesHelper.restoreFeature();
        connectAbly();

        EventBus.getDefault().register(this);
    }

    /**
     * A new push token was saved (PreferencesHelper.saveInstanceIdToken): the signed-in user's
     * push_token is updated with it, so the server can reach this device.
     */
    @Subscribe
    public void onPushTokenSaved(UpdateUserPushTokenEvent event) {
        if (user == null || !PreferencesHelper.isUserAuthorized()) {
            return;
        }
        OnePulseApi.updateUser(TAG, "{\"push_token\":{\"value\":" + JSONObject.quote(event.getToken()) + "}}",
                user.getDataToken(), new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        setUser(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.logd(TAG, "Push token not sent: " + error);
                    }
                });
    }

    // ---------------------------------------------------------------- user, region, features

    /**
     * The signed-in user, or null. (Named so because Context already has a getUser().)
     */
    public User getCurrentUser() {
        return user;
    }

    /**
     * Keeps the user and stores it in the preferences. Null forgets the user in memory only
     * (PreferencesHelper.clearPrefs clears the stored copy).
     */
    public void setUser(User user) {
        this.user = user;
        if (user != null) {
            PreferencesHelper.saveUser(user);
            connectAbly();
        }
    }

    public void setRegion(Region region) {
        this.region = region;
        PreferencesHelper.saveRegion(region);
    }

    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
        PreferencesHelper.saveFeatures(feature);
    }

    public String getCrashEvent() {
        return crashEvent;
    }

    public void setCrashEvent(String crashEvent) {
        this.crashEvent = crashEvent;
    }

    /**
     * versionName of the installed package, e.g. "1.0.0", or null when it can't be read.
     */
    public String getVersionNumber() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.loge(TAG, "Version name not found: " + e.getMessage());
            return null;
        }
    }

    /**
     * A diagnostic text: the user's id and name, app and device details, then the message.
     */
    public String userInfo(User user, String message) {
        StringBuilder info = new StringBuilder();
        if (user != null) {
            info.append("User id: ").append(user.getId())
                    .append(", name: ").append(user.getDisplayName(this))
                    .append(", status: ").append(user.getStatus());
        } else {
            info.append("No user");
        }
        info.append(System.getProperty("line.separator"))
                .append("App version: ").append(getVersionNumber())
                .append(", device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(System.getProperty("line.separator"))
                .append(message);
        return info.toString();
    }

    /**
     * The userInfo text marked as an error report.
     */
    public String userError(User user, String message) {
        return "ERROR " + userInfo(user, message);
    }

    // ---------------------------------------------------------------- network

    /**
     * One OkHttp client for the app; every request and response goes through
     * LoggingInterceptor.
     */
    public OkHttpClient okHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor())
                    .build();
        }
        return okHttpClient;
    }

    public OnePulseApiClient onePulseApiClient() {
        if (onePulseApiClient == null) {
            onePulseApiClient = new OnePulseApiClient(okHttpClient());
        }
        return onePulseApiClient;
    }

    // ---------------------------------------------------------------- pulse and realtime

    /**
     * Enters the enrolment's presence channel (ably_presence_channel) on the app's realtime
     * connection and keeps the enrolment as the app's current pulse. The channel's "queue_status"
     * messages become PusherStatusChangeEvent (and first PulseClosedEvent when the pulse
     * completed) on the main thread. Entering the same pulse again, as its answering screen does,
     * tells the backend that the user took the turn it offered.
     */
    public void enrolPulse(PulseEnrol pulseEnrol) {
        Utils.logd(TAG, "enrolPulse " + (pulseEnrol != null ? pulseEnrol.getQueueStatus() : null));
        queuedPulse = pulseEnrol;
        try {
            connectAbly();
            AblyRealtime realtime = AblyConnection.getInstance().ablyRealtime;
            if (realtime == null) {
                Utils.loge(TAG, "enrolPulse: no realtime connection");
                return;
            }
            final Channel channel = realtime.channels.get(pulseEnrol.getPresenceChannel());
            if (channel != pulseChannel) {
                leavePulseChannel();
                pulseChannel = channel;
                channel.subscribe("queue_status", new Channel.MessageListener() {
                    @Override
                    public void onMessage(final Message message) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onQueueStatus(channel, message);
                            }
                        });
                    }
                });
            }
            pulseChannel.presence.enter(null, presenceListener);
        } catch (AblyException e) {
            Utils.loge(TAG, "enrolPulse: " + e.getMessage());
        }
    }

    /**
     * The enrolment given to enrolPulse, kept up to date by its channel's statuses, or null after
     * unsubscribeFromPulse.
     */
    public PulseEnrol getQueuedPulse() {
        return queuedPulse;
    }

    /**
     * Drops the current pulse and leaves its channel. Safe to call again.
     */
    public void unsubscribeFromPulse() {
        Utils.logd(TAG, "unsubscribeFromPulse");
        queuedPulse = null;
        leavePulseChannel();
    }

    /**
     * The channel's data is {queue_status, queue_position, pulse_id}. Messages of a channel the
     * app has left since are dropped.
     */
    private void onQueueStatus(Channel channel, Message message) {
        if (channel != pulseChannel || queuedPulse == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(message.data.toString());
            String status = data.optString("queue_status");
            int position = data.optInt("queue_position");
            Utils.logd(TAG, "queue_status " + status + " " + position);
            queuedPulse.setQueueStatus(status);
            queuedPulse.setQueuePosition(position);
            if ("pulse_completed".equals(status)) {
                EventBus.getDefault().post(new PulseClosedEvent());
            }
            EventBus.getDefault().post(new PusherStatusChangeEvent(status, position, queuedPulse));
        } catch (JSONException e) {
            Utils.loge(TAG, "queue_status: " + e.getMessage());
        }
    }

    private void leavePulseChannel() {
        if (pulseChannel != null) {
            pulseChannel.unsubscribe();
            try {
                pulseChannel.presence.leave(presenceListener);
            } catch (AblyException e) {
                Utils.loge(TAG, "leave: " + e.getMessage());
            }
            pulseChannel = null;
        }
    }

    private final CompletionListener presenceListener = new CompletionListener() {
        @Override
        public void onSuccess() {
            Utils.logd(TAG, "presence done");
        }

        @Override
        public void onError(ErrorInfo reason) {
            Utils.loge(TAG, "presence: " + reason.message);
        }
    };

    /**
     * Connects the realtime client to the user's channel, unless it is connected to it already
     * (disconnectAbly ends it). Once connected, init subscribes the channel's messages, which
     * SectionsActivity receives through EventBus.
     */
    private void connectAbly() {
        final AblyConnection ably = AblyConnection.getInstance();
        if (user == null || TextUtils.isEmpty(user.getRealtimeChannel())
                || (ably.ablyRealtime != null && user.getRealtimeChannel().equals(ably.realtimeChannel))) {
            return;
        }
        ably.disconnectAbly();
        try {
            ably.establishConnectionForID(user.getRealtimeChannel(), new ConnectionCallback() {
                private boolean subscribed;

                @Override
                public void onConnectionCallback(Exception error) {
                    // Called again on every later connected state; the channel is subscribed once.
                    if (error != null || subscribed) {
                        Utils.logd(TAG, "Ably: " + (error != null ? error.getMessage() : "connected again"));
                        return;
                    }
                    subscribed = true;
                    try {
                        ably.init(new ConnectionCallback() {
                            @Override
                            public void onConnectionCallback(Exception error) {
                                Utils.logd(TAG, "Ably presence: " + (error != null ? error.getMessage() : "entered"));
                            }
                        });
                    } catch (AblyException e) {
                        Utils.loge(TAG, "Ably init failed: " + e.getMessage());
                    }
                }
            });
        } catch (AblyException e) {
            Utils.loge(TAG, "Ably connection failed: " + e.getMessage());
        }
    }

    public void disconnectAbly() {
        AblyConnection.getInstance().disconnectAbly();
    }
}
