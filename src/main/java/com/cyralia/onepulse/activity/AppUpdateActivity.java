/*
 * Finds a store address for the update button, from the stored user when it has one and otherwise
 * from the version endpoint through the OkHttp API client. The button stays disabled while a
 * request runs. A network failure or an error status enables it again. A tap with no address yet
 * asks the server again instead of opening a link. OkHttp calls back off the main thread, so every
 * view change from the callback is posted with runOnUiThread.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.VersionFactory;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Shown when the installed version is below the server's minimum. The update button opens the
 * store page: the user's app_store_url, or else the one the version call returns.
 */
public class AppUpdateActivity extends BaseActivity {

    private View updateButton;
    private String storeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = AppUpdateActivity.class.getSimpleName();
        setContentView(R.layout.activity_app_update);

        TextView message = findViewById(R.id.txt_message);
        // The installed version name is shown; it prints as "null" when getVersionNumber cannot
        // read it.
        message.setText(getString(R.string.app_update_message, app().getVersionNumber()));

        updateButton = findViewById(R.id.btn_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no address yet, the tap disables the button so that repeated taps start no
                // second request, then retries the version call.
                if (TextUtils.isEmpty(storeUrl)) {
                    updateButton.setEnabled(false);
                    app().onePulseApiClient().getVersion(TAG, callbackGetVersion);
                    return;
                }
                Utils.openLink(AppUpdateActivity.this, storeUrl);
            }
        });

        User user = getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getAppStoreUrl())) {
            setStoreUrl(user.getAppStoreUrl());
        } else {
            updateButton.setEnabled(false);
            app().onePulseApiClient().getVersion(TAG, callbackGetVersion);
        }
    }

    private void setStoreUrl(String url) {
        storeUrl = url;
        // An empty URL from the server leaves the button disabled, and there is no way to retry.
        updateButton.setEnabled(!TextUtils.isEmpty(url));
    }

    /**
     * Runs from OkHttp's background thread, so the view change is posted to the UI thread.
     */
    private void enableRetry() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButton.setEnabled(true);
            }
        });
    }

    Callback callbackGetVersion = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            logd("getVersion failed: " + e.getMessage());
            enableRetry();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read in full before the status check, even for an error reply.
            String jsonData = response.body().string();
            if (!response.isSuccessful()) {
                enableRetry();
                return;
            }
            try {
                final String url = VersionFactory.create(jsonData).getAppStoreUrl();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStoreUrl(url);
                    }
                });
            } catch (JSONException e) {
                // An unreadable reply leaves the button disabled.
                logd("Version not readable: " + e.getMessage());
            }
        }
    };
}
