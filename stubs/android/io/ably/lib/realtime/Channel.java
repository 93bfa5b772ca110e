// Part of the Ably stand-in (the Ably service can't be had here): a channel with subscribers long-polls
// GET {endpoint}/channels/{name}/messages?after={last id} on its own thread and hands each message to the
// listeners of its name and to the all-names ones, on that thread.
package io.ably.lib.realtime;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;

public class Channel {

    private static final String TAG = "AblyStandIn";
    private static final int POLL_READ_TIMEOUT_MS = 60000;
    /** Last message id seen per endpoint, client and channel, so a new client in this process does not replay. */
    private static final Map<String, Long> LAST_IDS = new ConcurrentHashMap<>();

    public final String name;
    public final Presence presence;

    final AblyRealtime realtime;
    private final Map<String, List<MessageListener>> byName = new HashMap<>();
    private final List<MessageListener> allNames = new ArrayList<>();
    private Thread poller;
    private volatile HttpURLConnection pending;

    public interface MessageListener {
        void onMessage(Message message);
    }

    Channel(AblyRealtime realtime, String name) {
        this.realtime = realtime;
        this.name = name;
        this.presence = new Presence(this);
    }

    /**
     * Only logs here, unlike Ably, where attach asks the service to attach the channel; in this
     * stub, polling starts from subscribe once connected.
     */
    public void attach() throws AblyException {
        Log.d(TAG, "attach " + name);
    }

    public synchronized void subscribe(String messageName, MessageListener listener) throws AblyException {
        List<MessageListener> list = byName.get(messageName);
        if (list == null) {
            list = new ArrayList<>();
            byName.put(messageName, list);
        }
        list.add(listener);
        startPolling();
    }

    public synchronized void subscribe(MessageListener listener) throws AblyException {
        allNames.add(listener);
        startPolling();
    }

    public synchronized void unsubscribe() {
        byName.clear();
        allNames.clear();
        stopPolling();
    }

    synchronized void startPolling() {
        if (poller != null || (byName.isEmpty() && allNames.isEmpty()) || realtime.connection.token == null) {
            return;
        }
        poller = new Thread(this::poll, "ably-poll-" + name);
        poller.setDaemon(true);
        poller.start();
    }

    synchronized void stopPolling() {
        if (poller != null) {
            poller = null;
            HttpURLConnection connection = pending;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private synchronized boolean polls(Thread thread) {
        return poller == thread;
    }

    private void poll() {
        Thread self = Thread.currentThread();
        while (polls(self)) {
            Auth.TokenRequest token = realtime.connection.token;
            if (token == null) {
                break;
            }
            String key = token.endpoint + "|" + token.clientId + "|" + name;
            Long after = LAST_IDS.get(key);
            long started = System.currentTimeMillis();
            try {
                HttpURLConnection connection = LocalHttp.open(token.endpoint + "/channels/" + LocalHttp.encode(name)
                        + "/messages?after=" + (after == null ? 0 : after));
                pending = connection;
                LocalHttp response = LocalHttp.send(connection, token.mac, null, POLL_READ_TIMEOUT_MS);
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code + " " + response.body);
                }
                JsonArray messages = JsonParser.parseString(response.body).getAsJsonObject().getAsJsonArray("messages");
                for (JsonElement element : messages) {
                    if (!polls(self)) {
                        return;
                    }
                    JsonObject json = element.getAsJsonObject();
                    JsonElement data = json.get("data");
                    Message message = new Message(json.get("id").getAsLong(), json.get("name").getAsString(),
                            data == null || data.isJsonNull() ? null
                                    : data.isJsonPrimitive() ? data.getAsString() : data);
                    LAST_IDS.put(key, message.id);
                    deliver(message);
                }
                long elapsed = System.currentTimeMillis() - started;
                if (messages.size() == 0 && elapsed < 1000) {
                    Thread.sleep(1000 - elapsed);
                }
            } catch (IOException | RuntimeException e) {
                if (!polls(self)) {
                    break;
                }
                Log.w(TAG, "poll " + name + " failed, retrying: " + e);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException interrupted) {
                    break;
                }
            } catch (InterruptedException e) {
                break;
            } finally {
                pending = null;
            }
        }
    }

    private void deliver(Message message) {
        List<MessageListener> listeners = new ArrayList<>();
        synchronized (this) {
            List<MessageListener> named = byName.get(message.name);
            if (named != null) {
                listeners.addAll(named);
            }
            listeners.addAll(allNames);
        }
        for (MessageListener listener : listeners) {
            try {
                listener.onMessage(message);
            } catch (RuntimeException e) {
                Log.e(TAG, "message listener threw", e);
            }
        }
    }
}
