/*
 * Runs the account settings screen. After binding views, init shows or hides the PayPal and mobile
 * sections according to the Feature. updateFields refills the inputs from the stored User on every
 * resume and on each UpdateAccountInformation event. Done saves a changed email first and then the
 * password, as one chain of requests sharing one progress dialog. The PayPal email is validated
 * before it is saved. Other option clicks and mobile verification results travel over EventBus,
 * which the fragment is registered with only between onStart and onStop.
 */
package com.cyralia.onepulse.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.events.UpdateAccountInformation;
import com.cyralia.onepulse.events.VerificationEvent;
import com.cyralia.onepulse.listeners.EditAccountHost;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.VerificationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing AccountActivity.DoneExtended supplies onDoneClicked, which starts the email and
 * password save chain.
 */
public class EditAccountFragment extends BaseFragment implements AccountActivity.DoneExtended {
    @BindView(R.id.space) View space;
    @BindView(R.id.emailInput) EditText emailInput;
    @BindView(R.id.passwordInput) EditText passwordInput;
    @BindView(R.id.pushNotificationsBtn) View pushNotificationsBtn;
    @BindView(R.id.pushSetting) TextView pushSetting;
    @BindView(R.id.payPalAccountBtn) View payPalAccountBtn;
    @BindView(R.id.payPalEmailInput) EditText payPalEmailInput;
    @BindView(R.id.payPalVerificationView) VerificationView payPalVerificationView;
    @BindView(R.id.mobilePhoneBtn) View mobilePhoneBtn;
    @BindView(R.id.mobileVerificationView) VerificationView mobileVerificationView;
    @BindView(R.id.privacyPolicyBtn) View privacyPolicyBtn;
    /**
     * debugUrlBtn and betaDebugBtn are bound, but onCreateView always sets them to GONE.
     */
    @BindView(R.id.debugUrlBtn) View debugUrlBtn;

    @BindView(R.id.logoutBtn) View logoutBtn;
    @BindView(R.id.deleteAccountBtn) View deleteAccountBtn;

    /**
     * Gets an ApiUrlEditorActionListener in onCreateView, so Done on this field changes the API
     * base URL.
     */
    @BindView(R.id.apiUrlInput) EditText apiUrlInput;

    @BindView(R.id.payPalContainer) View payPalContainer;
    @BindView(R.id.mobileContainer) View mobileContainer;

    @BindView(R.id.betaDebugBtn)
    View betaDebugBtn;

    @BindView(R.id.termsBtn)
    View termsBtn;

    private Unbinder unbinder;

    /**
     * The PayPal email last loaded from the user or typed in. It starts as "" so that setOption
     * can call length() on it before any user is loaded; with "", the cursor goes to position 0.
     */
    private String payPalEmail = "";

    /**
     * Set in onAttach only when the activity implements EditAccountHost, so it can stay null;
     * onEvent checks for that before using it.
     */
    EditAccountHost host;

    /**
     * With settingsPayPal true, onCreateView opens the PayPal email editor right away.
     */
    public static EditAccountFragment newInstance(boolean settingsPayPal) {
        EditAccountFragment fragment = new EditAccountFragment();

        Bundle args = new Bundle();
        args.putBoolean("EDIT_PAY_PAL", settingsPayPal);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is both the log tag and the tag passed with every OnePulseApi request from this
        // fragment.
        TAG = EditAccountFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_account, container, false);

        // Binding must come before init, which reads the bound views; the Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        init();
        apiUrlInput.setOnEditorActionListener(new ApiUrlEditorActionListener(this));

        // Reuses the click path for payPalAccountBtn: it shows the input, focuses it, and opens
        // the keyboard.
        if (getArguments() != null && getArguments().getBoolean("EDIT_PAY_PAL", false)) {
            setOption(payPalAccountBtn);
        }

        betaDebugBtn.setVisibility(View.GONE);
        debugUrlBtn.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EditAccountHost) {
            host = (EditAccountHost) activity;
        }
    }

    /**
     * A null Feature shows both sections. For example, with isShowPayPal false and isShowAirtime
     * true, only payPalContainer is hidden. When both are false, the spacer is hidden as well.
     */
    private void init() {
        Feature feature = getFeature();
        boolean shouldShowPayPal = feature == null || feature.isShowPayPal();
        boolean shouldShowMobile = feature == null || feature.isShowAirtime();

        if (shouldShowPayPal) {
            payPalVerificationView.setHint(R.string.verify_your_account);
            // PayPal Email
            payPalEmailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done swaps the input back for the verification view. A verify request is
                    // sent only for non-empty text, with false so the screen stays open after
                    // saving.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideActiveKeyboard();
                        payPalEmailInput.setVisibility(View.INVISIBLE);
                        payPalVerificationView.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(v.getText())) {
                            verifyPayPalEmail(false);
                        }
                    }
                    return false;
                }
            });
        } else {
            payPalContainer.setVisibility(View.GONE);
        }

        if (shouldShowMobile) {
            mobileVerificationView.setHint(R.string.verify_your_mobile);
            mobileVerificationView.setTextToVerify(getUser().getPrimaryMobile());
        } else {
            mobileContainer.setVisibility(View.GONE);
        }

        if (!shouldShowMobile && !shouldShowPayPal) {
            space.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows values that were changed while the screen was away.
        updateFields();
    }

    /**
     * A null user leaves every field unchanged. The PayPal text is always copied, but payPalEmail
     * and status 2 are set only for a non-empty email, so an empty one keeps the previous
     * payPalEmail.
     */
    private void updateFields() {
        User user = getUser();
        if (user != null) {
            // Email
            emailInput.setText(user.getEmail());

            // Push Notification
            pushSetting.setText(Html.fromHtml(user.getSelectedPushNotification()));

            // PayPal
            payPalVerificationView.setTextToVerify(user.getPayPalEmail());
            if (!TextUtils.isEmpty(user.getPayPalEmail())) {
                payPalEmail = user.getPayPalEmail();
                payPalVerificationView.setStatus(2);
            }

            // Mobile
            mobileVerificationView.setTextToVerify(user.getPrimaryMobile());
            if (!TextUtils.isEmpty(user.getPrimaryMobile())) {
                mobileVerificationView.setStatus(2);
            }
        }
    }

    /**
     * payPalAccountBtn opens the inline email editor. Every other id closes it and posts an
     * AccountOptionEvent carrying the id and the current mobile text, leaving the action itself to
     * subscribers.
     */
    @OnClick({R.id.pushNotificationsBtn, R.id.payPalAccountBtn, R.id.mobilePhoneBtn, R.id.privacyPolicyBtn, R.id.termsBtn,
            R.id.logoutBtn, R.id.deleteAccountBtn, R.id.betaDebugBtn})
    public void setOption(View v) {
        if (v.getId() == R.id.payPalAccountBtn) {
            // Show edit text for PayPal Email
            payPalVerificationView.setVisibility(View.INVISIBLE);
            payPalEmailInput.setVisibility(View.VISIBLE);
            payPalEmailInput.requestFocus();
            payPalEmailInput.setText(payPalEmail);
            // Places the cursor after the last character of the prefilled email.
            payPalEmailInput.setSelection(payPalEmail.length());

            KeyboardHelper.showSoftKeyboard(activity, payPalEmailInput);
        } else {
            hideActiveKeyboard();
            payPalEmailInput.setVisibility(View.INVISIBLE);
            payPalVerificationView.setVisibility(View.VISIBLE);

            EventBus.getDefault().post(new AccountOptionEvent(v.getId(), mobileVerificationView.getTextToVerify()));
        }
    }

    @Override
    public void onDoneClicked() {
        hideActiveKeyboard();
        payPalEmailInput.setVisibility(View.INVISIBLE);
        payPalVerificationView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(emailInput.getText())) {
            // Trimmed before comparing, so trailing spaces alone do not count as a change.
            final String email = emailInput.getText().toString().trim();
            // With no user, oldEmail is "", so any non-empty input counts as changed.
            String oldEmail = getUser() != null ? getUser().getEmail() : "";

            if (!email.equals(oldEmail)) {
                showProgressDialog();

                OnePulseApi.validateEmail(TAG, email, new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        // A false validation ends the chain and closes the dialog; the password is
                        // not sent.
                        if (response) {
                            JSONObject emailJSON;
                            JSONObject userJSON = null;
                            try {
                                emailJSON = new JSONObject();
                                // The request body has the shape {"email":{"value":email}}.
                                emailJSON.put("value", email);

                                userJSON = new JSONObject();
                                userJSON.put("email", emailJSON);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // userJSON stays null only if building the JSON threw, and then no
                            // update is sent.
                            if (userJSON != null) {
                                OnePulseApi.updateUser(TAG, userJSON.toString(), getUser().getDataToken(), new Response.Listener<User>() {
                                    @Override
                                    public void onResponse(User user) {
                                        if (user != null) {
                                            Utils.logd(TAG, "Updated user:" + user.getUserJSON());
                                            Toast.makeText(activity, R.string.email_has_been_changed, Toast.LENGTH_LONG).show();
                                            ((OnePulseApp) activity.getApplication()).setUser(user);

                                            // false is passed because the progress dialog opened
                                            // in onDoneClicked is still showing.
                                            updatePasswordIfRequired(false);
                                        } else {
                                            dismissProgressDialog();
                                        }
                                    }
                                }, getDefaultErrorListener());
                            }
                        } else {
                            dismissProgressDialog();
                        }
                    }
                }, getDefaultErrorListener());
            } else {
                updatePasswordIfRequired(true);
            }
        } else {
            updatePasswordIfRequired(true);
        }
    }

    /**
     * Trims the input into payPalEmail and sets status 1 while the request runs. A false result or
     * an error sets status 3; true moves on to updatePayPalEmail, which receives finishActivity
     * unchanged.
     */
    public void verifyPayPalEmail(final Boolean finishActivity) {
        payPalEmail = payPalEmailInput.getText().toString().trim();

        payPalVerificationView.setTextToVerify(payPalEmail);
        payPalVerificationView.setStatus(1);

        OnePulseApi.validatePayPalEmail(TAG, payPalEmail, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (!response) {
                    // The view is null once onDestroyView has unbound it, since the response can
                    // arrive after that.
                    if (payPalVerificationView != null) {
                        payPalVerificationView.setStatus(3);
                    }
                } else {
                    updatePayPalEmail(finishActivity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (payPalVerificationView != null) {
                    ((BaseActivity) getActivity()).errorDefaultActions(error);
                    payPalVerificationView.setStatus(3);
                }
            }
        });
    }

    /**
     * Sends {"paypal_email":{"value":payPalEmail}} with the user's data token. On success it
     * stores the returned user, sets status 2, and leaves the screen if finishActivity is true; an
     * error sets status 3.
     */
    private void updatePayPalEmail(final Boolean finishActivity) {
        JSONObject emailJSON = null;
        JSONObject userJSON = null;
        try {
            emailJSON = new JSONObject();
            emailJSON.put("value", payPalEmail);

            userJSON = new JSONObject();
            userJSON.put("paypal_email", emailJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (userJSON != null) {
            OnePulseApi.updateUser(TAG, userJSON.toString(), getUser().getDataToken(), new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    if (user != null) {
                        Utils.logd(TAG, "Updated user:" + user.getUserJSON());

                        ((OnePulseApp) activity.getApplication()).setUser(user);

                        if (payPalVerificationView != null) {
                            payPalVerificationView.setStatus(2);

                            if (finishActivity) {
                                // Back is pressed only when the view is still bound and the caller
                                // asked to finish.
                                getActivity().onBackPressed();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (payPalVerificationView != null) {
                        payPalVerificationView.setStatus(3);
                    }
                }
            });
        }
    }

    /**
     * An empty password only dismisses the dialog, which closes one left open by the email step.
     * Otherwise the dialog is shown if requested, and the response dismisses it, toasts any server
     * "message", and clears the input.
     */
    private void updatePasswordIfRequired(boolean showProgress) {
        if (!TextUtils.isEmpty(passwordInput.getText())) {
            if (showProgress) {
                showProgressDialog();
            }

            String password = passwordInput.getText().toString();
            OnePulseApi.updatePassword(TAG, password, getUser().getDataToken(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Utils.logd(TAG, response.toString());
                    dismissProgressDialog();

                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }

                    // Guarded because the view may be unbound before the response arrives.
                    if (passwordInput != null) {
                        passwordInput.setText("");
                    }
                }
            }, getDefaultErrorListener());
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound field, which is why the network callbacks check their views
        // for null.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events arrive only while the
        // fragment is started. The two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAccountInformation event) {
        Utils.logd(TAG, "UpdateAccountInformation");
        updateFields();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VerificationEvent event) {
        Utils.logd(TAG, "VerificationEvent");
        boolean success = event.isSuccess();
        switch (event.getStatus()) {
            case 0:
                mobileVerificationInProgress(event.getData());
                break;
            case 1:
                mobileVerificationView.setStatus(success ? 2 : 3);
                if (success) {
                    getUser().setPrimaryMobile(mobileVerificationView.getTextToVerify());
                }
                break;
        }

        if (success && host != null) {
            host.onSuccessTelephoneActions();
        }
    }

    /**
     * Shows the given number with status 1.
     */
    public void mobileVerificationInProgress(String mobilePhone) {
        mobileVerificationView.setTextToVerify(mobilePhone);
        mobileVerificationView.setStatus(1);
    }
}
