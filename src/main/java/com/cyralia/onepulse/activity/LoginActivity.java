/*
 * Signs a user in by email and password or through Facebook, then stores the user, applies their
 * locale and opens SectionsActivity. Both paths feed the same userResponseListener, which hands
 * the user to updateUserData, and onUserDataUpdated finishes the flow. A launch flag decides
 * whether stored preferences are cleared before an email login.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.listeners.ShowPasswordTouchListener;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.AnalyticManager;

public class LoginActivity extends BaseSocialActivity {

    @BindView(R.id.login_show_password) View showPasswordImage;

    @BindView(R.id.login_email_edit) EditText usernameEdit;
    @BindView(R.id.login_password_edit) EditText passwordEdit;

    /**
     * Intent extra key. When it is true, loginUser clears stored preferences and passes the flag
     * to the guest login.
     */
    private static final String USE_APP_TOKEN = "USE_APP_TOKEN";

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent createIntentWithUsingAppToken(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(USE_APP_TOKEN, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "LoginActivity";

        setContentView(R.layout.activity_login);

        setTitleForActionBar(getString(R.string.login));

        ButterKnife.bind(this);

        debug();

        showPasswordImage.setOnTouchListener(new ShowPasswordTouchListener(passwordEdit));
    }

    @OnClick(R.id.login_with_facebook)
    public void loginFacebookUser() {
        authorizeFacebook();
    }

    @OnClick(R.id.login_forgot_password)
    public void forgotPassword() {
        startActivity(ForgotPasswordActivity.createIntent(this));
    }

    @OnClick(R.id.login_login_button)
    public void loginUser() {

        // Only the email is trimmed; the password is used exactly as typed.
        final String username = usernameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();

        boolean useAppToken = getIntent().getBooleanExtra(USE_APP_TOKEN, false);

        // The checks run in order and stop at the first failure: empty email, empty password, then
        // a password under 8 characters. A 7-character password therefore shows the too-short
        // message and nothing is sent.
        if (username.isEmpty()) {
            showErrorDialog(getString(R.string.please_enter_email));
            return;
        }

        if (password.isEmpty()) {
            showErrorDialog(getString(R.string.please_enter_your_password));
            return;
        }

        if (password.length() < 8) {
            showErrorDialog(getString(R.string.password_is_too_short_minimum_is_characters, 8));
            return;
        }

        // The keyboard and progress dialog are handled only after validation passes, so a rejected
        // form leaves the keyboard open.
        hideActiveKeyboard();

        showProgressDialog();

        if (useAppToken) {
            // Runs before either request is sent.
            PreferencesHelper.clearPrefs();
        }

        // A current guest user goes through loginAsGuest, which also receives the app-token flag.
        // Otherwise a plain login is sent and the flag is not used.
        if (getCurrentUser() != null && getCurrentUser().isGuest()) {
            OnePulseApi.loginAsGuest(TAG, username, passwordEdit.getText().toString(),
                    useAppToken, userResponseListener, getDefaultErrorListener());
        } else {
            OnePulseApi.login(TAG, username, passwordEdit.getText().toString(),
                    userResponseListener, getDefaultErrorListener());
        }
    }

    /**
     * Shared by the email and Facebook logins.
     */
    Response.Listener<User> userResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            if (debug()) {
                logd(TAG, "Logged user: "+response.getUserJSON());
            }

			updateUserData(response);

			AnalyticManager.mixpanelAlias(response);
        }
    };

    @Override
    protected void onUserDataUpdated(User user) {
        // Closes the dialog opened when the request started.
        dismissProgressDialog();

        ((OnePulseApp) getApplication()).setUser(user);

        applyLocale();

        startActivity(SectionsActivity.createIntent(this));
        // Finishing keeps back navigation from returning to the login form.
        finish();
    }

    @Override
    protected void onFbTokenReceived(String directAccessToken) {
        super.onFbTokenReceived(directAccessToken);
        showProgressDialog();

        logd("Got fb token");

        // request our server with fb token
        OnePulseApi.loginFacebookUrl(TAG, directAccessToken, userResponseListener, getDefaultErrorListener());
    }

}
