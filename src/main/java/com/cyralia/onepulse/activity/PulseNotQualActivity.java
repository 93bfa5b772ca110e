/*
 * Shows a fixed not-qualified screen from its layout, and tapping the finish text closes it.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

public class PulseNotQualActivity extends AppCompatActivity {

    /**
     * The intent carries no extras because the screen needs no input.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PulseNotQualActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_not_qual);


        FontTextView pulseFinishText = findViewById(R.id.pulse_finish_text);

        pulseFinishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
