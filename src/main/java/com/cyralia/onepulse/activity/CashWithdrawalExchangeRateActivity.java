/*
 * Shows the user's cash minimum in US dollars beside its value in the user's local currency, then
 * hands over to choosing a payout account. onCreate fills the fixed texts and the flag and starts
 * getXeConversionRate. callbackFXRate later parses the rate off the main thread, converts the
 * minimum, and sets txtLocalCurrencyValue on the UI thread. Confirm opens
 * CashWithdrawalChooseAccountActivity and closes this screen; cancel only closes it.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.network.NetworkError;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CashWithdrawalExchangeRateActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CashWithdrawalExchangeRateActivity.class);
    }

    // State
    private User user;

    // UI
    private FontTextView txtLocalCurrencyValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_exchange_rate);
        user = ((OnePulseApp) getApplication()).getCurrentUser();

        FontTextView txtMessage = findViewById(R.id.txt_message);
        // The value shown is the user's cash minimum, formatted as USD for the confirmation
        // message.
        String maxPaymentText = Utils.getFormattedUSDCashValue(user, user.getCashMinimum());
        String messageText = getString(R.string.withdraw_cash_confirm_exchange_rate, maxPaymentText);
        txtMessage.setText(messageText);


        ImageView imgLocalCurrencyFlag = findViewById(R.id.img_local_currency_flag);
        FontTextView txtUSDValue = findViewById(R.id.txt_usd_value);
        // The raw minimum string is shown unformatted with a plain "$" prefix, next to the local
        // value.
        txtUSDValue.setText(String.format("$%s", user.getCashMinimum()));
        FontTextView txtLocalCurrency = findViewById(R.id.txt_local_currency);
        txtLocalCurrency.setText(user.getCurrencyCode());
        txtLocalCurrencyValue = findViewById(R.id.txt_local_currency_value);
        // Runs asynchronously: the local value field stays empty until the callback fills it or an
        // error dialog appears.
        getCurrencyFXRate(user.getCurrencyCode());

        // The country part of the locale picks a drawable, so "en_GB" gives flag_gb. The flag
        // image stays as laid out if the locale has no "_" or if no drawable matches, in which
        // case getIdentifier returns 0.
        String[] localePieces = user.getLocale().split("_");
        if (localePieces.length > 1) {
            String flagId = String.format("flag_%s", localePieces[1].toLowerCase());
            int flagResId = getResources().getIdentifier(flagId, "drawable", getPackageName());
            if (flagResId != 0)
                imgLocalCurrencyFlag.setImageResource(flagResId);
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
                Intent intent = new Intent(v.getContext(), CashWithdrawalChooseAccountActivity.class);
                // CLEAR_TOP closes any activities above an existing account-choice screen in the
                // task, and finish() drops this screen so back skips it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getCurrencyFXRate(String currencyCode) {
        ((OnePulseApp) getApplication()).onePulseApiClient().getXeConversionRate(TAG,
                currencyCode,
                callbackFXRate);
    }

    // ----------------------------------------
    // Callbacks
    // ----------------------------------------

    okhttp3.Callback callbackFXRate = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Called on a background thread; only the exception message reaches the dialog.
            final String errorMsg = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(errorMsg);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String payload = response.body().string();
                // Success here is the HTTP status (2xx), unlike the withdrawal call, which checks
                // a JSON field.
                if (response.isSuccessful()) {
                    JSONObject obj = new JSONObject(payload);
                    // The rate is read as a string under "rates", keyed by the user's currency
                    // code, and then parsed. The cash minimum string is parsed the same way before
                    // conversion. A missing key or a non-numeric value throws and ends in the
                    // catch.
                    double rate = Double.parseDouble(obj.getJSONObject("rates").getString(user.getCurrencyCode()));
                    String localCurrencyValue = Utils.xeCurrencyConversion(
                            Double.parseDouble(user.getCashMinimum()),
                            rate);
                    final String formattedLocalCurrencyValue = Utils.getFormattedLocalCashValue(user, localCurrencyValue);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtLocalCurrencyValue.setText(formattedLocalCurrencyValue);
                        }
                    });
                } else {
                    final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(payload, getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any progress dialog is dismissed before the parsed error is shown.
                            dismissProgressDialog();
                            showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), true);
                        }
                    });
                }
            } catch (final Throwable e) {
                // Failures are reported to Crashlytics and the API client's hook, and the raw
                // exception message is shown to the user.
                e.printStackTrace();
                String errorMsg = String.format("CashWithdrawalExchangeRateActivity getFXRate response error:%s", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMsg));
                app().onePulseApiClient().hook(errorMsg);

                final String errorMessage = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(errorMessage);
                    }
                });
            }
        }
    };
}
