/*
 * Lets the user pick where a cash withdrawal is paid, either a PayPal email or the primary mobile
 * number, and then submits it. onCreate reads the current user and the feature flags from
 * getFeature(). It shows each enabled method as a selectable row, or as a verify button that opens
 * the matching AccountActivity editor. When no enabled method has details on file, it swaps the
 * bottom button pair for a lone cancel. The row listeners write selectedAccount, which confirm
 * sends with the user's data token to withdrawCash. callbackWithdrawCash parses the reply off the
 * main thread and moves to the UI thread to open CashWithdrawalSuccessActivity or show an error.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.network.NetworkError;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CashWithdrawalChooseAccountActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CashWithdrawalChooseAccountActivity.class);
    }

    // UI
    private ProgressBar progressBar;
    /**
     * Kept as fields, unlike the other views, because each row's click listener swaps both
     * checkbox images: ticking one row clears the other.
     */
    private ImageView imgViewPhoneSelection;
    private ImageView imgViewPayPalSelection;

    // State
    private Context context;
    private User user;
    /**
     * Holds the payout method sent to withdrawCash. Empty means nothing is chosen; otherwise it is
     * "paypal" or "mobile". The confirm button does nothing while it is empty.
     */
    private String selectedAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_choose_account);
        context = this;
        // The user is read once here, and the texts and the initial selection below depend on its
        // PayPal email, primary mobile and cash minimum.
        user = ((OnePulseApp) getApplication()).getCurrentUser();
        selectedAccount = "";

        progressBar = findViewById(R.id.progressBar);

        // Top buttons
        final FontTextView txtMessage = findViewById(R.id.txt_message);
        FontTextView txtPayPalEmail = findViewById(R.id.txt_paypal_email);
        LinearLayout layoutBothButtons = findViewById(R.id.layout_both_buttons);
        // Shown in place of the cancel/confirm pair only when no enabled payout method has details
        // on file; it just closes the screen.
        final FontTextView btnCancelOnly = findViewById(R.id.btn_cancel_only);
        btnCancelOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each branch looks only at the enabled methods. With both enabled, the pair is hidden
        // only when email and mobile are both empty, so a user with a mobile but no PayPal email
        // still gets confirm.
        if((getFeature().isShowPayPal() && getFeature().isShowAirtime())){
            if (TextUtils.isEmpty(user.getPayPalEmail()) && TextUtils.isEmpty(user.getPrimaryMobile())) {
                layoutBothButtons.setVisibility(View.GONE);
                btnCancelOnly.setVisibility(View.VISIBLE);
            }  
        }else if(getFeature().isShowPayPal() && !getFeature().isShowAirtime()) {
            if (TextUtils.isEmpty(user.getPayPalEmail())) {
                layoutBothButtons.setVisibility(View.GONE);
                btnCancelOnly.setVisibility(View.VISIBLE);
            }
        }else if(!getFeature().isShowPayPal() && getFeature().isShowAirtime()) {
            if (TextUtils.isEmpty(user.getPrimaryMobile())) {

                layoutBothButtons.setVisibility(View.GONE);
                btnCancelOnly.setVisibility(View.VISIBLE);
            }
        }

        // Account selectors
        imgViewPayPalSelection = findViewById(R.id.img_paypal_selection);
        View payPalView = findViewById(R.id.paypal_view);

        // The cash minimum is formatted as a USD value using the user's settings and fills the
        // withdraw hint string.
        String minPaymentText = Utils.getFormattedUSDCashValue(user, user.getCashMinimum());
        String messageText = getString(R.string.withdraw_hint, minPaymentText);
        // If PayPal is shown but has no email, show the PayPal hint
        if (getFeature().isShowPayPal() && TextUtils.isEmpty(user.getPayPalEmail())) {
            messageText = getString(R.string.withdraw_hint_paypal, minPaymentText);
        }
        txtMessage.setText(messageText);


        FontTextView txtPhoneNumberMessage = findViewById(R.id.txt_phone_number);
        imgViewPhoneSelection = findViewById(R.id.img_phone_selection);
        View phoneView = findViewById(R.id.phone_view);
        View horizontalDividerPayPal = findViewById(R.id.horizontal_divider_paypal);
        View horizontalDividerPayPalTop = findViewById(R.id.horizontal_divider_paypal_top);
        TextView btnVerifyPayPal = findViewById(R.id.btn_verify_paypal);

        TextView btnVerifyPhone = findViewById(R.id.btn_verify_phone);


        // A PayPal row without an email is made INVISIBLE rather than GONE, so it keeps its space
        // while the verify button and both dividers show.
        if(getFeature().isShowPayPal()){
            if (TextUtils.isEmpty(user.getPayPalEmail())) {
                payPalView.setVisibility(View.INVISIBLE);
                horizontalDividerPayPalTop.setVisibility(View.VISIBLE);
                horizontalDividerPayPal.setVisibility(View.VISIBLE);
                btnVerifyPayPal.setVisibility(View.VISIBLE);


                btnVerifyPayPal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish() closes this screen, so it is no longer on the back stack when
                        // the editor returns.
                        startActivity(AccountActivity.createIntentEditPayPal(context));
                        finish();
                    }
                });
            } else {
                btnVerifyPayPal.setVisibility(View.GONE);
                payPalView.setVisibility(View.VISIBLE);
                txtPayPalEmail.setText(user.getPayPalEmail());
                // PayPal is preselected whenever an email exists, so confirm works without a tap.
                // The phone row below never preselects, so a user with only a mobile must tap that
                // row first.
                selectedAccount = "paypal";
                imgViewPayPalSelection.setImageResource(R.drawable.ic_checkbox_checked_aquamarine);
                payPalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgViewPayPalSelection.setImageResource(R.drawable.ic_checkbox_checked_aquamarine);
                        imgViewPhoneSelection.setImageResource(R.drawable.ic_checkbox_normal);
                        selectedAccount = "paypal";
                    }
                });
            }
        }else{
            payPalView.setVisibility(View.INVISIBLE);
            btnVerifyPayPal.setVisibility(View.INVISIBLE);
        }
        if(getFeature().isShowAirtime()){
            if (TextUtils.isEmpty(user.getPrimaryMobile())) {

                phoneView.setVisibility(View.INVISIBLE);
                btnVerifyPhone.setVisibility(View.VISIBLE);

                btnVerifyPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(AccountActivity.createIntentEditMobile(context));
                        finish();
                    }
                });
            } else {
                btnVerifyPhone.setVisibility(View.GONE);
                phoneView.setVisibility(View.VISIBLE);
                txtPhoneNumberMessage.setText(user.getPrimaryMobile());
                phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgViewPhoneSelection.setImageResource(R.drawable.ic_checkbox_checked_aquamarine);
                        imgViewPayPalSelection.setImageResource(R.drawable.ic_checkbox_normal);
                        selectedAccount = "mobile";
                    }
                });
            }
        }else{
            // With airtime off, the phone row and the divider under PayPal are set to GONE, which
            // collapses the layout to the PayPal part.
            btnVerifyPhone.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            horizontalDividerPayPal.setVisibility(View.GONE);
        }

        // Bottom buttons
        TextView btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection makes the tap a no-op, with no message shown.
                if (!TextUtils.isEmpty(selectedAccount)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The token is fetched from the app at tap time, not from the user field set
                    // in onCreate. The progress bar stays visible until one of the callback paths
                    // hides it.
                    String userToken = ((OnePulseApp) getApplication()).getCurrentUser().getDataToken();
                    ((OnePulseApp) getApplication()).onePulseApiClient().withdrawCash(TAG,
                            selectedAccount,
                            userToken,
                            callbackWithdrawCash);
                }
            }
        });
    }

    // ----------------------------------------
    // Callbacks
    // ----------------------------------------

    okhttp3.Callback callbackWithdrawCash = new okhttp3.Callback() {
        // OkHttp calls this off the main thread, so the progress bar and dialog are touched inside
        // runOnUiThread. Only the exception's message is shown.
        @Override
        public void onFailure(Call call, IOException e) {
            final String errorMsg = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    showErrorDialog(errorMsg);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The body can be read only once, so it is kept as a string for both the success
                // parse and the error handler.
                String payload = response.body().string();
                JSONObject obj = new JSONObject(payload);
                // Success means the JSON field status_code equals 202, regardless of the HTTP
                // status. Any other code goes to apiResponseErrorHandling. A missing status_code
                // or amount throws a JSONException, which the catch below handles.
                boolean success = obj.getInt("status_code") == 202;
                if (success) {
                    // getDouble keeps any fraction of the amount for the success screen.
                    final double amount = obj.getDouble("amount");
                    final String formattedAmount = Utils.getFormattedUSDCashValue(
                            user, amount);
                    AnalyticManager.logEvent("USER_PAY_OUT", new HashMap<>());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);

                            // CLEAR_TOP closes any activities above an existing success screen in
                            // the task. This screen finishes either way, so back does not return
                            // to the account choice.
                            Intent intent = new Intent(CashWithdrawalSuccessActivity.createIntent(context));
                            intent.putExtra("formattedAmount", formattedAmount);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        }
                    });
                } else {
                    // The error title, message and call-to-action come from the API client parsing
                    // the same payload.
                    final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(payload, getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The outer runnable is already on the main thread, so
                            // Activity.runOnUiThread runs this inner one at once, before the
                            // progress bar line below it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), true);
                                }
                            });
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } catch (final Throwable e) {
                e.printStackTrace();
                String errorMsg = String.format("CashWithdrawalChooseAccountActivity withdrawCash response error:%s", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMsg));
                app().onePulseApiClient().hook(errorMsg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        showErrorDialog(getString(R.string.error_withdrawal));
                    }
                });
            }
        }
    };
}
