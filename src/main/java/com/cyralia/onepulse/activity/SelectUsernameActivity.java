/*
 * Drives a username screen. Each edit of the username field cancels any pending check request and
 * disables the create button. For non-empty text it sends a new check, whose result recolors the
 * field, shows the ok icon or a warning, and toggles the button. A remote-config flag decides
 * whether the invite-code section is shown; its default is set before fetching, and fetched values
 * are activated asynchronously. The create button, which only a successful check enables, hands
 * the trimmed username and the invite code to RegisterActivity.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user pick a username (checked for availability while typing) and an
 * optional invite code before moving on to registration.
 */

public class SelectUsernameActivity extends BaseActionBarActivity {
    @BindView(R.id.inputEmailLayout) TextInputLayout inputEmailLayout;
    @BindView(R.id.username_edit) EditText usernameEdit;
    @BindView(R.id.unavailableTextWarning) TextView unavailableTextWarning;
    @BindView(R.id.invite_code_edit) EditText inviteCodeEdit;
    @BindView(R.id.username_create) TextView createButton;
    @BindView(R.id.invite_friend_title) TextView inviteFriendTitle;
    @BindView(R.id.invite_friend_subtitle) TextView inviteFriendSubtitle;
    @BindView(R.id.inputInviteCodeLayout) TextInputLayout inputInviteCodeLayout;
    @BindView(R.id.username_progress) ProgressBar progressBar;
    @BindView(R.id.okIcon) View okIcon;

    /**
     * Color ints resolved once at bind time. They feed the button and text field styling below.
     */
    @BindColor(R.color.create_btn_inactive) int create_btn_inactive;
    @BindColor(R.color.create_btn_text_inactive) int create_btn_text_inactive;
    @BindColor(R.color.lawnGreen) int green;
    @BindColor(R.color.aquamarine) int aqua;
    @BindColor(R.color.tomato) int red;
    @BindColor(R.color.colorControlActivated) int blue;
    @BindColor(R.color.white) int white;

    /**
     * Trimmed text from the most recent edit, which is what createUsername passes on. It stays
     * null until the first edit.
     */
    private String username;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectUsernameActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAG also tags the username check requests, so it must be set before the watcher can
        // fire.
        TAG = "SelectUsername";
        setContentView(R.layout.activity_select_username);
        ButterKnife.bind(this);

        // Requires the theme to supply a support action bar with a title.
        String title = getSupportActionBar().getTitle().toString();
        setTitleForActionBar(title);

        initFirebaseRemoteConfig();
        // Reads the values active at this moment: either the false default or a value activated on
        // an earlier run, because the fetch started just above completes later. A changed flag
        // therefore takes effect only on a later onCreate.
        if (mFirebaseRemoteConfig.getBoolean("IAF_enabled")) {
            inviteFriendTitle.setVisibility(View.VISIBLE);
            inviteFriendSubtitle.setVisibility(View.VISIBLE);
            inputInviteCodeLayout.setVisibility(View.VISIBLE);
        }

        setProgressBarColorForPreLollipop(progressBar, R.color.purple);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling by TAG discards an older check still in flight, so a late reply for
                // earlier text cannot restyle the field for the current text.
                MyVolley.getRequestQueue().cancelAll(TAG);

                // From every edit onward, the button stays disabled until a reply for the new text
                // arrives.
                disableCreateButton();
                username = s.toString().trim();

                unavailableTextWarning.setVisibility(View.INVISIBLE);
                // Whitespace-only input such as "  " trims to "", so the field resets to blue and
                // no request is sent.
                if (username.isEmpty()) {
                    setColorsForTextInput(blue, R.style.BlueTextInputLayout);
                    okIcon.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);

                OnePulseApi.checkUsername(TAG, username, new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean isAvailable) {
                        enableCreateButton();
                        progressBar.setVisibility(View.INVISIBLE);
                        okIcon.setVisibility(View.VISIBLE);
                        setColorsForTextInput(green, R.style.GreenTextInputLayout);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error reply keeps the button disabled, shows the unavailable warning
                        // and turns the field red.
                        disableCreateButton();

                        unavailableTextWarning.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        okIcon.setVisibility(View.INVISIBLE);
                        setColorsForTextInput(red, R.style.RedTextInputLayout);
                    }
                });
            }
        };
        usernameEdit.addTextChangedListener(watcher);

        // The button starts disabled before any text is entered.
        disableCreateButton();
    }

    /**
     * Applies settings with developer mode off and sets a false default for IAF_enabled, so
     * getBoolean has a value before any fetch succeeds. It then starts an asynchronous fetch.
     */
    private void initFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        Map<String, Object> mapLabel = new HashMap<>();
        mapLabel.put("IAF_enabled", Boolean.FALSE);
        mFirebaseRemoteConfig.setDefaults(mapLabel);

        // cacheExpiration is 0 if developer mode is enabled
        long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600;
        // Developer mode was set false above, so the expiration is 3600 seconds and a fetch within
        // an hour of the last successful one can be served from cache.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Make the fetched config available
                mFirebaseRemoteConfig.activateFetched();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // A failed fetch is only logged. The active values stay as they were, so with the
                // default false the invite section stays hidden.
                Log.w(TAG, "Error fetching config: " + exception.getMessage());
            }
        });
    }

    @OnClick(R.id.username_create)
    public void createUsername() {
        // Reached only while the button is enabled, which means after a successful check for the
        // current username.
        hideActiveKeyboard();

        // An empty field yields "" rather than null for the invite code passed on.
        String inviteCode = "";
        if (!TextUtils.isEmpty(inviteCodeEdit.getText().toString())) {
            inviteCode = inviteCodeEdit.getText().toString();
        }

        startActivity(RegisterActivity.createIntent(this, username, inviteCode));
    }

    private void setColorsForTextInput(int color, int textAppearanceId) {
        // Restyles the background drawable of inputEmailLayout's edit text, sets it back, and
        // switches the hint appearance to the given style.
        Drawable background = inputEmailLayout.getEditText().getBackground();

        if (Utils.isPreLollipop()) {
            // Before Lollipop, mutate gives this drawable its own state, so the color filter does
            // not spread to other views built from the same resource. Newer versions tint through
            // DrawableCompat instead.
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            DrawableCompat.setTint(background, color);
        }

        inputEmailLayout.getEditText().setBackground(background);
        inputEmailLayout.setHintTextAppearance(textAppearanceId);
    }

    private void disableCreateButton() {
        // setEnabled(false) is what blocks clicks; the filter and text color only change the look.
        createButton.setEnabled(false);
        createButton.getBackground().setColorFilter(create_btn_inactive, PorterDuff.Mode.SRC_IN);
        createButton.setTextColor(create_btn_text_inactive);
    }

    private void enableCreateButton() {
        createButton.setEnabled(true);
        // An aquamarine background with white text marks the enabled state.
        createButton.getBackground().setColorFilter(aqua, PorterDuff.Mode.SRC_IN);
        createButton.setTextColor(white);
    }

}
