package com.cyralia.onepulse.activity;

import com.cyralia.onepulse.R;

/**
 * Base of the screens that can sign in with Facebook (login, register). authorizeFacebook asks
 * for a Facebook access token and hands it to onFbTokenReceived.
 */
public class BaseSocialActivity extends BaseActivity {

    /**
     * No Facebook login is available in this build (the app has no Facebook login classes), so
     * the user is told so through the error dialog and no token is delivered.
     */
    public void authorizeFacebook() {
        logd("Facebook login requested");
        showErrorForFacebookLoginFailed(getString(R.string.facebook_login_not_available));
    }

    /**
     * Receives the Facebook access token; subclasses send it to the server.
     */
    protected void onFbTokenReceived(String directAccessToken) {
        logd("Facebook token received");
    }
}
