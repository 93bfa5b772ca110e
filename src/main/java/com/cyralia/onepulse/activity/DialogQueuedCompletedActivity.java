/*
 * Tells the user a queued pulse was completed. The agree button posts a PulseDismissEvent on the
 * default EventBus and closes the dialog.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.PulseDismissEvent;
import com.cyralia.onepulse.view.FontTextView;

import org.greenrobot.eventbus.EventBus;

public class DialogQueuedCompletedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_queued_completed);

        FontTextView btnAgree = findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is unsubscribed here. The event is the only signal sent, and it goes out
                // only when the button is tapped.
                EventBus.getDefault().post(new PulseDismissEvent());
                finish();
            }
        });
    }
}
