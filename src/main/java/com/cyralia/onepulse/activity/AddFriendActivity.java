/*
 * Reads one username, sends it with a progress dialog showing, and on a successful reply shows any
 * message the server returned, then finishes.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;

import org.json.JSONObject;

/**
 * Sends a friend request to a username. The server's message is shown and the screen closes.
 */
public class AddFriendActivity extends BaseActivity {

    private EditText usernameEdit;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddFriendActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "AddFriendActivity";

        setContentView(R.layout.activity_add_friend);

        setTitleForActionBar(getString(R.string.add));
        showBackButton(true);

        usernameEdit = findViewById(R.id.add_friend_username);
        findViewById(R.id.add_friend_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
    }

    private void addFriend() {
        // Trimmed so that surrounding spaces are not sent; blank or space-only input sends nothing
        // and shows nothing.
        String username = usernameEdit.getText().toString().trim();
        if (username.isEmpty()) {
            return;
        }

        hideActiveKeyboard();
        showProgressDialog();

        // The progress dialog is dismissed only in the success listener.
        OnePulseApi.addFriend(TAG, username, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();

                // optString gives an empty string when the reply has no message, so no toast is
                // shown then, but the screen still finishes.
                String message = response.optString("message");
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(AddFriendActivity.this, message, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }, getDefaultErrorListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
