// Stand-in for the Facebook SDK's access token, which can't be had here: holds the token text.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
