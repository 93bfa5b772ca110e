// Part of the Ably stand-in (the Ably service can't be had here): entering or leaving presence is a
// POST {endpoint}/channels/{name}/presence to the backend stand-in, answered on the connection's thread.
package io.ably.lib.realtime;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

public class Presence {

    private final Channel channel;

    Presence(Channel channel) {
        this.channel = channel;
    }

    public void enter(Object data, CompletionListener listener) throws AblyException {
        send("enter", data, listener);
    }

    public void leave(CompletionListener listener) throws AblyException {
        send("leave", null, listener);
    }

    /**
     * A null listener throws on the connection thread in this stub, unlike Ably, which accepts
     * none.
     */
    private void send(String action, Object data, CompletionListener listener) {
        channel.realtime.connection.worker.execute(() -> {
            Auth.TokenRequest token = channel.realtime.connection.token;
            // Without a token this stub fails at once; Ably queues presence entered while
            // connecting.
            if (token == null) {
                listener.onError(new ErrorInfo("presence " + action + " on " + channel.name + ": not connected", 400));
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("action", action);
            body.addProperty("clientId", token.clientId);
            body.add("data", new Gson().toJsonTree(data));
            try {
                LocalHttp response = LocalHttp.send(LocalHttp.open(token.endpoint + "/channels/"
                        + LocalHttp.encode(channel.name) + "/presence"), token.mac, body.toString(), 10000);
                if (response.isSuccessful()) {
                    listener.onSuccess();
                } else {
                    listener.onError(new ErrorInfo(response.body.isEmpty() ? "HTTP " + response.code
                            : response.body, response.code));
                }
            } catch (IOException e) {
                listener.onError(new ErrorInfo("presence " + action + " on " + channel.name + " failed: " + e, 500));
            }
        });
    }
}
