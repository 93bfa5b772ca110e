package com.cyralia.onepulse.events;

/**
 * Posted when a new push (instance id) token has been saved, so it can be sent to the server as
 * the user's push_token.
 */
public class UpdateUserPushTokenEvent {

    private final String token;

    public UpdateUserPushTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
