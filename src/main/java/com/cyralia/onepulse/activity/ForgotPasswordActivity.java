/*
 * Sends a typed email address to the server's password reset request and shows the server's
 * "message" under the form. A blank address is refused with an error dialog before any request.
 * While the request runs, the progress dialog is shown; success dismisses it here, and failure
 * goes to the inherited default error handling, which dismisses it and shows the error.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;

import org.json.JSONObject;

/**
 * Asks the server to send a password reset to an email address, and shows the server's answer
 * under the form.
 */
public class ForgotPasswordActivity extends BaseActivity {

    private EditText emailEdit;
    private TextView resultText;

    public static Intent createIntent(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "ForgotPasswordActivity";

        setContentView(R.layout.activity_forgot_password);

        setTitleForActionBar(getString(R.string.forgot_password));
        showBackButton(true);

        emailEdit = findViewById(R.id.forgot_email_edit);
        resultText = findViewById(R.id.forgot_result_text);

        findViewById(R.id.forgot_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail();
            }
        });
    }

    private void sendResetEmail() {
        String email = emailEdit.getText().toString().trim();
        // The text is trimmed first, so an address of only spaces counts as empty and is never
        // sent.
        if (email.isEmpty()) {
            showErrorDialog(getString(R.string.please_enter_email));
            return;
        }

        hideActiveKeyboard();
        // The previous answer is hidden first, so a failed retry doesn't leave an old message on
        // screen.
        resultText.setVisibility(View.GONE);
        showProgressDialog();

        OnePulseApi.forgotPassword(TAG, email, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();

                // optString returns an empty string when the answer has no "message", so the
                // result line then shows empty.
                resultText.setText(response.optString("message"));
                resultText.setVisibility(View.VISIBLE);
            }
        }, getDefaultErrorListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This screen extends BaseActivity rather than BaseActionBarActivity, so it handles the Up
        // button itself, as a Back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
