/*
 * Entry point for incoming links. It passes the URI to Adjust and stores the last path segment in
 * PreferencesHelper as either a pulse code or a group code. Then it runs the normal SplashActivity
 * startup.
 */
package com.cyralia.onepulse.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.cyralia.onepulse.api.PreferencesHelper;

public class DeepLinkActivity extends SplashActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TAG is set before anything logs, so the messages carry this class name.
        TAG = DeepLinkActivity.class.getSimpleName();
        Uri uri = getIntent().getData();
        Adjust.appWillOpenUrl(uri, getApplicationContext());

        // A null URI makes toString throw; the catch swallows it so that the splash startup below
        // still runs.
        try {
            String deepLink = uri.toString();
            logd("Deep link: "+deepLink);

            // Everything after the last "/" is the code: ".../p/abc" stores "abc" as a pulse code.
            // Any other link is stored as a group share code.
            if(deepLink.contains("pulselink.example/p/")){
                String pulseCode = deepLink.substring((deepLink.lastIndexOf("/") + 1), deepLink.length());
                PreferencesHelper.saveDeepLinkDataPulseCode(pulseCode);
                logd("Pulse code: " + pulseCode);
            }else{
                String otgShareCode = deepLink.substring((deepLink.lastIndexOf("/") + 1), deepLink.length());
                PreferencesHelper.saveDeepLinkDataGroupCode(otgShareCode);
                logd("Group code: " + otgShareCode);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onCreate runs last so the saved code is already in preferences when the splash
        // logic starts.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links delivered to an already running instance are only passed to Adjust; no code is
        // stored for them.
        Adjust.appWillOpenUrl(intent.getData(), getApplicationContext());
    }

}
