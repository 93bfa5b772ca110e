/*
 * Keeps a single Ably realtime connection and one named channel for the whole app, shared through
 * getInstance. establishConnectionForID stores the channel name and builds the client, whose auth
 * callback fetches a token request from the backend. It also registers a state listener that sets
 * and attaches the channel once connected and reports each state through the caller's callback.
 * init must run only after that, because it uses the channel to subscribe two message names,
 * forward them to EventBus and enter presence. disconnectAbly clears the client, so reconnectAbly
 * does nothing until establishConnectionForID runs again.
 */
package com.cyralia.onepulse.utils.ably;

import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.utils.Utils;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.ConnectionStateListener;
import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AblyConnection {

    // Singleton instance of AblyConnection
    private static AblyConnection instance = new AblyConnection();

    public static AblyConnection getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to reach the shared instance.
     */
    private AblyConnection() {
    }

    /**
     * Set only in the connected branch of the state listener; it stays null until the first
     * successful connection, and init depends on it.
     */
    private Channel channel;
    /**
     * Public and replaced on each establishConnectionForID call; disconnectAbly sets it back to
     * null.
     */
    public AblyRealtime ablyRealtime;
    public String realtimeChannel;

    /**
     * Each call creates a new AblyRealtime client and listener, and any earlier client is not
     * closed here. The callback can fire many times, once per connected, disconnected, suspended
     * or failed state change, with null meaning success.
     */
    public void establishConnectionForID(final String realtimeChannel,
                                         final ConnectionCallback callback) throws AblyException {
        Utils.logd("AblyConnection", "establishConnectionForID " + realtimeChannel);

        this.realtimeChannel = realtimeChannel;

        ClientOptions options = new ClientOptions();
        // Turn on verbose logging
        options.logLevel = Log.VERBOSE;

        //Authenticate
        options.authCallback = new Auth.TokenCallback() {
            @Override
            public Object getTokenRequest(Auth.TokenParams params) throws AblyException {
                Utils.logd("AblyConnection", "authCallback");

                OkHttpClient client = ((OnePulseApp) FacebookSdk.getApplicationContext()).okHttpClient();
                String urlString = String.format("%s%s", OnePulseApi.getApiUri(true), "/user/ably/auth");
                String authToken = "YOUR_APP_ACCESS_TOKEN";
                // The stored access token replaces the default bearer value only when the user is
                // authorized.
                if (PreferencesHelper.isUserAuthorized()) {
                    authToken = PreferencesHelper.restoreAccessToken();
                }

                Map<String, String> body = new HashMap<>();
                // An empty map serialises to "{}", so the endpoint always receives an empty JSON
                // object.
                String jsonPostBody = new Gson().toJson(body);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonPostBody);
                Request.Builder builder = new Request.Builder()
                        .url(urlString)
                        .post(requestBody)
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + authToken);

                try {
                    // Blocking call; an IOException is logged and falls through to the null
                    // return.
                    Response response = client.newCall(builder.build()).execute();
                    if(response.isSuccessful()){
                        try {
                            String postBody = response.body().string();
                            // Parsing into JSONObject first rejects a non-JSON body with
                            // JSONException before the string is handed to TokenRequest.fromJson.
                            JSONObject postBodyJson = new JSONObject(postBody);
                            return Auth.TokenRequest.fromJson(postBodyJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.logd("AblyConnection", e.toString());
                        }
                    }
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.logd("AblyConnection", e.toString());
                }
                // Reached on network errors, non-2xx responses and malformed bodies; Ably then has
                // no token request from this callback.
                return null;
            }
        };

        // Instantiate the client using the ClientOptions object
        ablyRealtime = new AblyRealtime(options);

        ablyRealtime.connection.on(new ConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(ConnectionStateListener.ConnectionStateChange stateChange) {
                switch (stateChange.current) {
                    case initialized:
                        Utils.logd("AblyConnection", "state: initialized");
                        break;
                    case connecting:
                        Utils.logd("AblyConnection", "state: connecting");
                        break;
                    case connected:
                        // successfully connected
                        Utils.logd("AblyConnection", "state: connected");
                        // The channel is fetched by name and attached again on every transition
                        // into connected, so a reconnection reattaches it.
                        channel = ablyRealtime.channels.get(realtimeChannel);
                        try {
                            channel.attach();
                            // A null error tells the caller the channel is ready, which is the
                            // point at which init may be called.
                            callback.onConnectionCallback(null);
                        } catch (AblyException e) {
                            e.printStackTrace();
                            callback.onConnectionCallback(e);
                            Log.e("ChannelAttach", "Something went wrong!");
                        }
                        break;
                    case closed:
                        // The connection has been explicitly closed by the client
                        Utils.logd("AblyConnection", "state: closed");
                        break;
                    case closing:
                        // The client has initiated a close sequence
                        Utils.logd("AblyConnection", "state: closing");
                        // Removes the listeners added by init; the null check covers a close that
                        // starts before any connected state.
                        if (channel != null) {
                            channel.unsubscribe();
                        }
                        break;
                    case disconnected:
                        // The connection is temporarily unavailable
                        Utils.logd("AblyConnection", "state: disconnected");
                        callback.onConnectionCallback(new Exception("Ably connection was disconnected. We will retry connecting again in 30 seconds."));
                        break;
                    case suspended:
                        // The connection is unavailable for a longer period
                        Utils.logd("AblyConnection", "state: suspended");
                        callback.onConnectionCallback(new Exception("Ably connection was suspended. We will retry connecting again in 60 seconds."));
                        break;
                    case failed:
                        // The connection has failed and will not be retried
                        Utils.logd("AblyConnection", "state: failed");
                        callback.onConnectionCallback(new Exception("We're sorry, Ably connection failed. Please restart the app."));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Needs channel to be non-null, so it must follow a null-error callback from
     * establishConnectionForID. The callback here reports the outcome of entering presence, not of
     * the subscriptions.
     */
    public void init(final ConnectionCallback callback) throws AblyException {
        Utils.logd("AblyConnection", "init");
        channel.subscribe("notification_received", new Channel.MessageListener() {
            @Override
            public void onMessage(Message message) {
                Utils.logd("AblyConnection", "notification_received message received " + message.toString());
                // Both message names are posted as the raw Ably Message, so EventBus subscribers
                // must tell them apart by the message's own fields.
                EventBus.getDefault().post(message);
            }
        });

        channel.subscribe("pulse_received", new Channel.MessageListener() {
            @Override
            public void onMessage(Message message) {
                Utils.logd("AblyConnection", "pulse_received message received " + message.toString());
                EventBus.getDefault().post(message);
            }
        });

        // Enters presence with no data; success and failure both go through the same callback,
        // with the error message wrapped in an Exception.
        channel.presence.enter(null, new CompletionListener() {
            @Override
            public void onSuccess() {
                Utils.logd("AblyConnection", "PresenceRegistration success!");
                callback.onConnectionCallback(null);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onConnectionCallback(new Exception(errorInfo.message));
                Utils.loge("AblyConnection", errorInfo.message);
            }
        });
    }

    public void reconnectAbly() {
        Utils.logd("AblyConnection", "reconnectAbly");
        // The null check makes this a no-op after disconnectAbly or before any connection was set
        // up.
        if (ablyRealtime != null) {
            ablyRealtime.connection.connect();
        }
    }

    public void disconnectAbly() {
        Utils.logd("AblyConnection", "disconnectAbly");
        if (ablyRealtime != null) {
            // Closing first and then clearing the field means a later establishConnectionForID is
            // required to connect again.
            ablyRealtime.close();
            ablyRealtime = null;
        }
    }
}
