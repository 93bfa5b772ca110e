// Backend stand-in: the realtime side (in place of Ably), channels of numbered messages read by long-poll, presence, token requests.
package com.cyralia.onepulse.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realtime {

    static final String KEY_NAME = "onepulse-standin.key";
    static final long TOKEN_TTL_MS = 60 * 60 * 1000L;

    public static class Message {
        public final long id;
        public final String channel;
        public final String name;
        public final JsonElement data;

        Message(long id, String channel, String name, JsonElement data) {
            this.id = id;
            this.channel = channel;
            this.name = name;
            this.data = data;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("name", name);
            json.add("data", data);
            return json;
        }
    }

    /** An issued token: its mac is the bearer secret of the realtime calls. */
    static class Grant {
        final String clientId;
        final JsonObject capability;
        final long expires;

        Grant(String clientId, JsonObject capability, long expires) {
            this.clientId = clientId;
            this.capability = capability;
            this.expires = expires;
        }

        boolean allows(String channel) {
            for (String pattern : capability.keySet()) {
                if (pattern.equals(channel) || pattern.equals("*")
                        || (pattern.endsWith("*") && channel.startsWith(pattern.substring(0, pattern.length() - 1)))) {
                    return true;
                }
            }
            return false;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Message>> channels = new HashMap<>();
    private final Map<String, Set<String>> presence = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private long lastId;
    /** Told (outside the realtime lock) of presence changes: (channel, "enter"|"leave" + clientId). */
    private volatile PresenceListener presenceListener;

    public interface PresenceListener {
        void onPresence(String channel, String action, String clientId);
    }

    void setPresenceListener(PresenceListener listener) {
        this.presenceListener = listener;
    }

    public synchronized Message publish(String channel, String name, JsonElement data) {
        Message message = new Message(++lastId, channel, name, data);
        channels.computeIfAbsent(channel, k -> new ArrayList<>()).add(message);
        notifyAll();
        return message;
    }

    /** Messages of the channel after the given id, waiting up to timeoutMs for the first one. */
    public synchronized List<Message> messagesAfter(String channel, long after, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<Message> found = new ArrayList<>();
            for (Message message : channels.getOrDefault(channel, new ArrayList<>())) {
                if (message.id > after) {
                    found.add(message);
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (!found.isEmpty() || left <= 0) {
                return found;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return found;
            }
        }
    }

    public synchronized List<Message> history(String channel) {
        return new ArrayList<>(channels.getOrDefault(channel, new ArrayList<>()));
    }

    public synchronized Set<String> members(String channel) {
        return new LinkedHashSet<>(presence.getOrDefault(channel, new LinkedHashSet<>()));
    }

    void presence(String channel, String action, String clientId) {
        synchronized (this) {
            Set<String> set = presence.computeIfAbsent(channel, k -> new LinkedHashSet<>());
            if ("leave".equals(action)) {
                set.remove(clientId);
            } else {
                set.add(clientId);
            }
        }
        PresenceListener listener = presenceListener;
        if (listener != null) {
            listener.onPresence(channel, action, clientId);
        }
    }

    /** An Ably-style TokenRequest for the client, valid on the given channels (patterns may end in '*'). */
    synchronized JsonObject tokenRequest(String clientId, List<String> channelPatterns, String endpoint) {
        JsonObject capability = new JsonObject();
        for (String pattern : channelPatterns) {
            JsonArray ops = new JsonArray();
            ops.add("subscribe");
            ops.add("presence");
            capability.add(pattern, ops);
        }
        long now = System.currentTimeMillis();
        // In Ably, a TokenRequest's mac is an HMAC-SHA256 signature over the request's other
        // fields, made with the key secret and checked by Ably before it issues a token. This stub
        // instead sets mac to random hex from token(24) and keeps it in grants as the bearer
        // secret itself, so grantFor looks the mac up directly and no signature over keyName,
        // clientId, capability, timestamp or nonce is ever computed or checked.
        String mac = token(24);
        grants.put(mac, new Grant(clientId, capability, now + TOKEN_TTL_MS));
        JsonObject json = new JsonObject();
        json.addProperty("keyName", KEY_NAME);
        json.addProperty("clientId", clientId);
        json.addProperty("capability", capability.toString());
        json.addProperty("timestamp", now);
        json.addProperty("nonce", token(8));
        json.addProperty("mac", mac);
        json.addProperty("ttl", TOKEN_TTL_MS);
        json.addProperty("endpoint", endpoint);
        return json;
    }

    /** The grant of a bearer mac when it is known, unexpired and covers the channel. */
    synchronized Grant grantFor(String mac, String channel) {
        Grant grant = mac == null ? null : grants.get(mac);
        if (grant == null || grant.expires < System.currentTimeMillis() || !grant.allows(channel)) {
            return null;
        }
        return grant;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }
}
