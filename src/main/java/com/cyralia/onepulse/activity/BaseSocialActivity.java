package com.cyralia.onepulse.activity;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Base of the screens that can sign in with Facebook (login, register). authorizeFacebook asks
 * Facebook's login for an access token and hands it to onFbTokenReceived.
 */
public class BaseSocialActivity extends BaseActivity {

    private CallbackManager callbackManager;

    public void authorizeFacebook() {
        logd("Facebook login requested");
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFbTokenReceived(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                logd("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                showErrorForFacebookLoginFailed(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the Facebook access token; subclasses send it to the server.
     */
    protected void onFbTokenReceived(String directAccessToken) {
        logd("Facebook token received");
    }
}
