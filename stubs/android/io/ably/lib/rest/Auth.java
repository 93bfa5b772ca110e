// Stand-in for Ably's Auth types (the Ably service can't be had here). The token request comes from the app's
// backend; besides Ably's fields it names the "endpoint" of the backend's realtime part, which the stand-in
// polls, and its "mac" is the bearer credential sent there.
package io.ably.lib.rest;

import com.google.gson.Gson;

import io.ably.lib.types.AblyException;

public class Auth {

    public interface TokenCallback {
        Object getTokenRequest(TokenParams params) throws AblyException;
    }

    public static class TokenParams {
    }

    public static class TokenRequest extends TokenParams {

        public String keyName;
        public String clientId;
        public String capability;
        public long timestamp;
        public String nonce;
        public String mac;
        public long ttl;
        public String endpoint;

        public static TokenRequest fromJson(String json) {
            return new Gson().fromJson(json, TokenRequest.class);
        }
    }
}
