package com.cyralia.onepulse.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by LoggingInterceptor when the server answers 403: the session is no longer valid. Clears
 * the stored user and token and restarts the app from its start screen, which leads a signed-out
 * user to onboarding. Has no layout of its own.
 */
public class ForcedLogoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "ForcedLogoutActivity";

        clearUserData();

        startActivity(SplashActivity.createIntent(this)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
