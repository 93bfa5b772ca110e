/*
 * Tells the user a pulse timed out. On creation it unsubscribes the app from the pulse. The agree
 * button posts a PulseDismissEvent on the default EventBus for its subscribers and then finishes.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.PulseDismissEvent;
import com.cyralia.onepulse.view.FontTextView;

import org.greenrobot.eventbus.EventBus;

public class DialogPulseTimedOutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unsubscribe below runs as soon as the dialog is created, before any tap. Only the
        // button posts the dismiss event; leaving with back does not.
        setContentView(R.layout.activity_dialog_pulse_timed_out);

        ((OnePulseApp) getApplication()).unsubscribeFromPulse();

        FontTextView btnAgree = findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PulseDismissEvent());
                finish();
            }
        });
    }
}
