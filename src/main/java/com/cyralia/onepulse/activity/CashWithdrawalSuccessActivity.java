/*
 * Confirms a completed withdrawal. The amount arrives already formatted in the "formattedAmount"
 * extra sent by CashWithdrawalChooseAccountActivity and is placed in the success message. OK just
 * closes the screen.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

public class CashWithdrawalSuccessActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CashWithdrawalSuccessActivity.class);
    }

    // UI
    private FontTextView txtMessage;
    private TextView btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_success);


        askForUser();
        txtMessage = findViewById(R.id.txt_message);

        String formattedAmount;
        if (getIntent().hasExtra("formattedAmount")) {
            formattedAmount = getIntent().getStringExtra("formattedAmount");
            // The extra is removed after use, so later reads of getIntent() no longer see the
            // amount.
            getIntent().removeExtra("formattedAmount");

            String message = getString(R.string.successful_withdrawal_amount, formattedAmount);
            txtMessage.setText(message);
        } else {
            // Without the extra the message still appears, with a single space where the amount
            // would go.
            String message = getString(R.string.successful_withdrawal_amount, " ");
            txtMessage.setText(message);
        }
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
