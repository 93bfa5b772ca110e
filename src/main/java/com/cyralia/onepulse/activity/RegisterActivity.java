package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.other.Constants;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Creates an account for the username chosen on SelectUsernameActivity, by email and password or
 * through Facebook. The terms must be agreed to once (TermsConditionsDialogActivity, result 44)
 * before either way of signing up goes ahead.
 */
public class RegisterActivity extends BaseSocialActivity {

    private static final String USERNAME = "username";
    private static final String INVITE_CODE = "invite_code";

    /**
     * Result code of TermsConditionsDialogActivity for "agree".
     */
    private static final int RESULT_TERMS_AGREED = 44;

    private static final int REQUEST_TERMS = 41;
    private static final int REQUEST_TERMS_REGISTER = 42;
    private static final int REQUEST_TERMS_FACEBOOK = 43;

    @BindView(R.id.register_email_edit) EditText emailEdit;
    @BindView(R.id.register_password_edit) EditText passwordEdit;
    @BindView(R.id.register_username) TextView usernameText;
    @BindView(R.id.emailInputLayout) TextInputLayout emailInputLayout;
    @BindView(R.id.passwordInputLayout) TextInputLayout passwordInputLayout;
    @BindView(R.id.terms_of_service) View terms_of_service;

    @BindColor(R.color.colorControlActivated) int blue;

    private String username;
    private String inviteCode;
    private boolean termsAgreed;

    public static Intent createIntent(Context context, String username, String inviteCode) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(USERNAME, username);
        intent.putExtra(INVITE_CODE, inviteCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "RegisterActivity";

        setContentView(R.layout.activity_register);

        setTitleForActionBar(getString(R.string.register));

        ButterKnife.bind(this);

        username = getIntent().getStringExtra(USERNAME);
        inviteCode = getIntent().getStringExtra(INVITE_CODE);

        usernameText.setText(username);
        usernameText.setTextColor(blue);
    }

    @OnClick(R.id.terms_of_service)
    public void termsOfService() {
        startActivityForResult(new Intent(this, TermsConditionsDialogActivity.class), REQUEST_TERMS);
    }

    @OnClick(R.id.register_register_button)
    public void registerUser() {
        emailInputLayout.setError(null);
        passwordInputLayout.setError(null);

        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();

        if (email.isEmpty()) {
            emailInputLayout.setError(getString(R.string.please_enter_email));
            return;
        }

        if (password.isEmpty()) {
            passwordInputLayout.setError(getString(R.string.please_enter_your_password));
            return;
        }

        if (password.length() < Constants.PASSWORD_MIN_LENGTH) {
            passwordInputLayout.setError(getString(R.string.password_is_too_short_minimum_is_characters,
                    Constants.PASSWORD_MIN_LENGTH));
            return;
        }

        if (termsAgreed) {
            sendRegistration();
        } else {
            startActivityForResult(new Intent(this, TermsConditionsDialogActivity.class), REQUEST_TERMS_REGISTER);
        }
    }

    @OnClick(R.id.register_with_facebook)
    public void registerFacebookUser() {
        if (termsAgreed) {
            authorizeFacebook();
        } else {
            startActivityForResult(new Intent(this, TermsConditionsDialogActivity.class), REQUEST_TERMS_FACEBOOK);
        }
    }

    private void sendRegistration() {
        hideActiveKeyboard();
        showProgressDialog();

        OnePulseApi.register(TAG, username, emailEdit.getText().toString().trim(), passwordEdit.getText().toString(),
                inviteCode, userResponseListener, getDefaultErrorListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TERMS || requestCode == REQUEST_TERMS_REGISTER || requestCode == REQUEST_TERMS_FACEBOOK) {
            termsAgreed = resultCode == RESULT_TERMS_AGREED;
            if (termsAgreed && requestCode == REQUEST_TERMS_REGISTER) {
                sendRegistration();
            } else if (termsAgreed && requestCode == REQUEST_TERMS_FACEBOOK) {
                authorizeFacebook();
            }
        }
    }

    /**
     * Shared by email and Facebook sign-up.
     */
    Response.Listener<User> userResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            if (debug()) {
                logd(TAG, "Registered user: " + response.getUserJSON());
            }

            AnalyticManager.logEvent(Constants.AppEventsConstants.USER_REGISTRATION, new HashMap<String, String>());

            updateUserData(response);

            AnalyticManager.mixpanelAlias(response);
        }
    };

    /**
     * Same as the sign-in paths of LoginActivity: store the user, apply its locale and open the
     * main screen.
     */
    @Override
    protected void onUserDataUpdated(User user) {
        dismissProgressDialog();

        ((OnePulseApp) getApplication()).setUser(user);

        applyLocale();

        startActivity(SectionsActivity.createIntent(this));
        finish();
    }

    @Override
    protected void onFbTokenReceived(String directAccessToken) {
        super.onFbTokenReceived(directAccessToken);
        showProgressDialog();

        logd("Got fb token");

        OnePulseApi.loginFacebookUrl(TAG, directAccessToken, username, inviteCode, userResponseListener,
                getDefaultErrorListener());
    }
}
