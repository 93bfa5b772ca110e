/*
 * Shows a dialog saying the queued pulse timed out; its single button just closes it.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

public class DialogQueuedTimedOutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_queued_timed_out);
        FontTextView btnAgree = (FontTextView)findViewById(R.id.btn_agree);
        // Closing returns to the previous screen without calling setResult or touching the queue.
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
