/*
 * Shows a withdrawal screen that lists payout options (PayPal and mobile phone) built from the
 * current user and the app's feature flags, lets the user pick one, and sends the withdrawal
 * request through OnePulseApi. The resources list built in onCreate is shared state: each option
 * row is tagged with its index in that list, onClick stores the index in selectedPosition, and
 * onConfirmClick reads it back to choose the request. Options without a linked account are
 * connect-mode rows, which open AccountActivity instead of being selectable. A successful request
 * reloads the user before the result dialog appears, failures go through defaultErrorListener, and
 * closing the dialogs this class creates finishes the activity.
 */
package com.cyralia.onepulse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.WithdrawResource;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cash Withdraw screen
 */

public class CashWithdrawActivity extends BaseFullScreenActivity implements View.OnClickListener, Response.Listener<JSONObject>, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    /**
     * Creates intent for call CashWithdrawActivity
     *
     * @param context context where activity calls
     * @return intent for call
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CashWithdrawActivity.class);
    }

    @BindView(R.id.subTitle)
    TextView subtitle;

    @BindView(R.id.optionsContainer)
    LinearLayout optionsContainer;

    @BindView(R.id.buttonsBar)
    LinearLayout buttonsBar;

    @BindView(R.id.divider)
    View divider;

    @BindView(R.id.cancelBtn)
    View cancelBtn;

    @BindView(R.id.confirmBtn)
    View confirmBtn;

    @BindColor(R.color.black)
    int black;

    @BindColor(R.color.gray94)
    int gray;

    @BindString(R.string.pay_pal)
    String pay_pal;

    @BindString(R.string.mobile_phone)
    String mobile_phone;

    @BindString(R.string.withdraw_hint)
    String header;

    @BindString(R.string.withdraw_connect_accounts_hint)
    String headerConnectHint;

    @BindString(R.string.set_up_paypal_account)
    String def_pay_pal_hint;

    @BindString(R.string.verify_mobile_phone)
    String def_phone_hint;

    /**
     * Set in onCreate and used by setWithdrawResources to inflate one row per option.
     */
    private LayoutInflater inflater;
    /**
     * Built once in onCreate; its indices match the row tags, so it must not be reordered after
     * the rows are added.
     */
    private ArrayList<WithdrawResource> resources;
    /**
     * Stays -1 until an option row is tapped; onConfirmClick treats -1 as nothing selected.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // TAG is also passed to OnePulseApi as the request tag, so it is set before any request
        // can be made.
        TAG = CashWithdrawActivity.class.getSimpleName();

        setContentView(R.layout.activity_cash_withdraw);
        ButterKnife.bind(this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Any exception during setup, such as a missing user, is caught and ignored, and the
        // screen keeps whatever views were filled before it.
        try {

            User user = ((OnePulseApp) getApplication()).getCurrentUser();
            resources = populateWithDrawResources(user);
            // Zero means every shown option is in connect mode, or no option is shown at all.
            boolean isConnected = getConnectedAccountsCount() != 0;

            // Both format strings get the same argument, the user's cash minimum formatted as
            // money.
            subtitle.setText(String.format(isConnected ? header : headerConnectHint, Utils.getFormattedCashValue(this, user.getCashMinimum())));
            setWithdrawResources(resources);

            // With nothing to withdraw to, only the cancel button stays, so the weight sum is
            // reset for that single button and the divider between the buttons is hidden.
            if (!isConnected) {
                confirmBtn.setVisibility(View.GONE);
                buttonsBar.setWeightSum(1f);
                divider.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Counts the options that have a linked account. For example, a saved PayPal email and an
     * empty phone number give 1.
     */
    private int getConnectedAccountsCount() {

        int count = 0;
        for (WithdrawResource resource : resources) {
            if (!resource.isInConnectMode()) count++;
        }
        return count;
    }

    /**
     * A null feature shows both options. PayPal is always added before phone, and each option's
     * type is the localized label string, which later code matches with equals.
     */
    private ArrayList<WithdrawResource> populateWithDrawResources(User user) {
        ArrayList<WithdrawResource> resources = new ArrayList<>();

        Feature feature = ((OnePulseApp) getApplicationContext()).getFeature();
        boolean showPayPal = feature == null || feature.isShowPayPal();
        boolean showPhone = feature == null || feature.isShowAirtime();

        if(showPayPal){
            String paypal = user.getPayPalEmail();
            WithdrawResource ppresource = new WithdrawResource();

            // A null or empty email turns the row into a connect prompt that shows the setup hint
            // instead of an address.
            if (!TextUtils.isEmpty(paypal)) {
                ppresource.setTitle(paypal);
            } else {
                ppresource.setTitle(def_pay_pal_hint);
                ppresource.setInConnectMode(true);
            }
            ppresource.setType(pay_pal);

            resources.add(ppresource);
        }

        if(showPhone){
            String phone = user.getPrimaryMobile();
            WithdrawResource presource = new WithdrawResource();
            // A missing phone number works the same way and shows the verify-phone hint in connect
            // mode.
            if (!TextUtils.isEmpty(phone)) {
                presource.setTitle(phone);
            } else {
                presource.setTitle(def_phone_hint);
                presource.setInConnectMode(true);
            }

            presource.setType(mobile_phone);
            resources.add(presource);

        }


        return resources;
    }

    /**
     * Rows are laid out with a divider above the first and between neighbours, but none after the
     * last. Two options give: divider, row 0, divider, row 1. Each row's tag equals its index in
     * resources.
     */
    private void setWithdrawResources(ArrayList<WithdrawResource> resources) {
        if (resources.size() > 0) {
            optionsContainer.addView(createDivider());
        }

        int checkTag = 0;
        for (int i = 0; i < resources.size(); i++) {
            WithdrawResource resource = resources.get(i);

            // Connect-mode rows use a separate layout and skip the type label, because only the
            // regular layout's type view is filled.
            View view = inflater.inflate(resource.isInConnectMode() ? R.layout.item_withdraw_connect_resource : R.layout.item_cash_withdraw_resource, optionsContainer, false);
            TextView title = view.findViewById(R.id.title);
            title.setText(resource.getTitle());

            if (!resource.isInConnectMode()) {
                TextView type = view.findViewById(R.id.type);
                type.setText(resource.getType());
            }

            view.setTag(checkTag);
            view.setOnClickListener(this);
            optionsContainer.addView(view);
            checkTag++;

            if (i != resources.size() - 1) {
                optionsContainer.addView(createDivider());
            }

        }
    }

    private View createDivider() {
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.border_grey));
        return view;
    }

    /**
     * Walks every child that has a title view, which skips the dividers. Only the tapped row can
     * end up checked, and only if it was not already checked, so every other row is cleared.
     * Tapping row 0 twice first shows its check and enables confirm, then hides it and disables
     * confirm. Rows without a check view throw NullPointerException, which is caught so the loop
     * continues.
     */
    private void check(Object tag) {
        boolean existChecked = false;
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {

            View v = optionsContainer.getChildAt(i);

            if (v.findViewById(R.id.title) != null) {
                try {
                    // Tags are boxed Integers, so equals compares the index values.
                    boolean isTheChecked = v.getTag().equals(tag);
                    boolean checked = v.findViewById(R.id.check).getVisibility() == View.VISIBLE;

                    // tapping the checked option again unchecks it
                    v.findViewById(R.id.check).setVisibility(isTheChecked && !checked ? View.VISIBLE : View.GONE);

                    if (!existChecked) {
                        existChecked = v.findViewById(R.id.check).getVisibility() == View.VISIBLE;
                    }

                } catch (NullPointerException e) {
                }
            }
        }

        // Confirm is clickable, and drawn in black rather than gray, only while some row is
        // checked.
        confirmBtn.setEnabled(existChecked);
        ((TextView) confirmBtn).setTextColor(existChecked ? black : gray);
    }

    @Override
    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }

    /**
     * Used for both withdrawal requests. It posts OnResponseErrorEvent, calls onErrorReceived and
     * closes the progress dialog before choosing a message. An error with no network response and
     * no connection or timeout cause is only logged, and no dialog is shown.
     */
    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {


            if (debug()) {
                error.printStackTrace();
            }

            String defaultMessage = getString(R.string.error_withdrawal);

            EventBus.getDefault().post(new OnResponseErrorEvent());
            CashWithdrawActivity.this.onErrorReceived();
            dismissProgressDialog();

            if (error instanceof NoConnectionError) {
                // Only a failed host lookup is shown as offline; other connection errors get the
                // generic withdrawal message.
                if (error.getCause() instanceof UnknownHostException) {
                    showErrorDialog(R.string.the_internet_connection_appears_to_be_offline);
                } else {
                    showErrorDialog(defaultMessage);
                }
            } else if (error instanceof TimeoutError) {
                showErrorDialog(R.string.request_timeout_error);
            } else if (error.networkResponse != null) {
                NetworkResponse response = error.networkResponse;

                if (response.data != null && response.data.length > 0) {
                    // The body is decoded with the platform's default charset.
                    String errorBody = new String(response.data);
                    String errorMessage = errorBody;
                    Log.e(TAG, "Error status code: " + response.statusCode + " body: " + errorBody);

                    try {

                        // If the body is not JSON, the JSONException is caught and errorMessage
                        // stays as the raw body.
                        JSONObject jsonObject = new JSONObject(errorBody);
                        if (jsonObject.has("message")) {
                            errorMessage = jsonObject.getString("message");
                        }
                        // The errors object becomes readable text: each key is capitalized and
                        // followed by a colon, then its messages one per line, and keys are
                        // separated by a newline. For example, {"errors":{"amount":["too
                        // low","retry"]}} gives "Amount:\ntoo low\nretry".
                        if (jsonObject.has("errors")) {

                            JSONObject jsonErrors = jsonObject.optJSONObject("errors");
                            if (jsonErrors != null && jsonErrors.length() > 0) {
                                StringBuilder bodyText = new StringBuilder();

                                for (int j = 0, n = jsonErrors.names().length(); j < n; j++) {

                                    if (j > 0) {
                                        bodyText.append("\n");
                                    }

                                    String key = jsonErrors.names().getString(j);
                                    bodyText.append(key.substring(0, 1).toUpperCase() + key.substring(1)).append(":\n");

                                    JSONArray textArray = jsonErrors.optJSONArray(key);

                                    if (textArray != null && textArray.length() > 0) {

                                        for (int i = 0; i < textArray.length(); i++) {
                                            if (i > 0) {
                                                bodyText.append("\n");
                                            }
                                            bodyText.append(textArray.optString(i));
                                        }
                                    }
                                }
                                errorMessage = bodyText.toString();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        logd(errorBody);
                    }

                    // The parsed errorMessage is shown only for 403, 428 and 412. A 422 gets a
                    // fixed already-paid message, and any other status gets the default message.
                    if (response.statusCode == 403) {
                        showErrorDialogForTokenExpiredException(errorMessage);
                    } else if (response.statusCode == 428) {
                        showErrorDialogForTokenExpiredException(errorMessage);
                    } else if (response.statusCode == 412) {
                        showErrorForFacebookLoginFailed(errorMessage);
                    } else if (response.statusCode == 422) {
                        showErrorDialog(getString(R.string.already_been_paid));
                    } else {
                        showErrorDialog(defaultMessage);
                    }
                } else {
                    showErrorDialog(defaultMessage);
                }
            } else {
                Utils.loge(TAG, "network error: " + error.getMessage() + " class: " + error.getClass());
            }

        }
    };

    /**
     * Having no selection, or a connect-mode selection, just closes the screen. The progress
     * dialog is shown before each request and is closed by onResponse or by the error listener.
     */
    @OnClick(R.id.confirmBtn)
    public void onConfirmClick() {

        if (selectedPosition == -1 || resources.get(selectedPosition).isInConnectMode()) {

            onCancelClick();
            return;
        }

        String dataToken = ((OnePulseApp) getApplication()).getCurrentUser().getDataToken();
        String type = resources.get(selectedPosition).getType();

        if (type.equals(mobile_phone)) {
            showProgressDialog();
            OnePulseApi.withDrawViaMobile(TAG, dataToken, this, getDefaultErrorListener());

        } else if (type.equals(pay_pal)) {
            User user = ((OnePulseApp) getApplication()).getCurrentUser();
            // The PayPal request is sent only if the user passes canWithdrawByPayPal. Otherwise a
            // dialog names the cash minimum, and closing that dialog finishes the activity.
            if (!user.canWithdrawByPayPal()) {

                showNotEnoughMoneyDialog(Utils.getFormattedCashValue(this, user.getCashMinimum()));

            } else {
                showProgressDialog();
                OnePulseApi.withDrawViaPayPal(TAG, dataToken, this, getDefaultErrorListener());
            }
        }
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelClick() {
        finish();
    }

    /**
     * Registers this activity as both dismiss and cancel listener, so however the dialog is
     * closed, the screen finishes.
     */
    private void showNotEnoughMoneyDialog(String cashMinimum) {
        Dialog alertDialog = DialogHelper.createErrorDialog(getString(R.string.error), getString(R.string.not_enough_amount, cashMinimum), false, this);
        alertDialog.setOnDismissListener(this);
        alertDialog.setOnCancelListener(this);
        alertDialog.show();
    }

    /**
     * Success means status_code 202. The USER_PAY_OUT event is logged, with empty params, for any
     * response that has a status_code, before success is checked.
     */
    @Override
    public void onResponse(JSONObject response) {

        logd(TAG, response.toString());

        boolean success = false;

        try {

            int responseStatusCode = response.getInt("status_code");
            success = responseStatusCode == 202;

            final HashMap<String, String> params = new HashMap<>();
            AnalyticManager.logEvent("USER_PAY_OUT", params);

            if (success) {

                // The amount is formatted into the message before the user is reloaded, so both
                // reload outcomes show the same success text.
                int amountMinimum = response.getInt("amount");
                final String messageStr = getString(R.string.successful_withdrawal_amount, Utils.getFormattedCashValue(this, amountMinimum));

                // On a successful reload, the app's user is replaced and the update flag is set
                // for other screens. A failed reload still shows the success dialog, because the
                // withdrawal itself was accepted.
                OnePulseApi.getUser("user", new Response.Listener<User>() {

                    @Override
                    public void onResponse(User user) {

                        Utils.logd(TAG, "Updated user: " + user.getUserJSON());
                        ((OnePulseApp) getApplicationContext()).setUser(user);
                        PreferencesHelper.setNeedToUpdateUser(true);

                        dismissProgressDialog();
                        Dialog alertDialog = DialogHelper.createErrorDialog(getString(R.string.successful_withdrawal), messageStr, false, CashWithdrawActivity.this);
                        alertDialog.setOnDismissListener(CashWithdrawActivity.this);
                        alertDialog.setOnCancelListener(CashWithdrawActivity.this);
                        alertDialog.show();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        dismissProgressDialog();
                        Dialog alertDialog = DialogHelper.createErrorDialog(getString(R.string.successful_withdrawal), messageStr, false, CashWithdrawActivity.this);
                        alertDialog.setOnDismissListener(CashWithdrawActivity.this);
                        alertDialog.setOnCancelListener(CashWithdrawActivity.this);
                        alertDialog.show();

                    }
                });
            } else {

                dismissProgressDialog();
                showErrorDialog(getString(R.string.error_withdrawal));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }


    /**
     * The tag is turned back into the index into resources. Connect-mode rows open the matching
     * account edit screen and then finish this one; other rows toggle their check mark.
     */
    @Override
    public void onClick(View v) {
        selectedPosition = Integer.parseInt(v.getTag().toString());

        if (resources.get(selectedPosition).isInConnectMode()) {

            String type = resources.get(selectedPosition).getType();
            logd("selected " + selectedPosition + ", type: " + type);

            if (type.equals(mobile_phone)) {
                startActivity(AccountActivity.createIntentEditMobile(this));
            } else if (type.equals(pay_pal)) {
                startActivity(AccountActivity.createIntentEditPayPal(this));
            }

            finish();

        } else {
            check(v.getTag());
        }
    }

    /**
     * Cancelling or dismissing a dialog this class shows always ends the screen.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }
}
