/*
 * Asks a user who is queued for one pulse whether to leave that queue and start a different one.
 * onCreate needs both the ongoingPulse enrolment and the newPulse feed item, and unsubscribes and
 * closes if either is missing. Accepting unsubscribes and posts a PulseFeedItemStartEvent for the
 * new pulse. Declining just closes with RESULT_CANCELED and keeps the place in the queue. While
 * resumed, pusher status events update the shown rank and can close the dialog.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.PulseFeedItemStartEvent;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.utils.CustomTypefaceSpan;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialogQueuedWarningActivity extends AppCompatActivity {
    protected static String TAG = "DialogQueuedWarningActivity";
    /**
     * Kept as a field because the event handler rewrites it with each new queue position.
     */
    TextView rankText;
    PulseEnrol ongoingPulse;
    PulseFeedItem newPulse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_queued_warning);
        rankText = (TextView)findViewById(R.id.pulse_wait_rank);
        FontTextView txtViewDescription = (FontTextView)findViewById(R.id.txt_description);
        FontTextView btnAgree = (FontTextView)findViewById(R.id.btn_agree);
        FontTextView btnDisagree = (FontTextView)findViewById(R.id.btn_disagree);
        // A missing extra leaves the queue through OnePulseApp before closing, so no queue
        // subscription outlives a dialog that could not be shown.
        if (getIntent().hasExtra("ongoingPulse")) {
            ongoingPulse = getIntent().getParcelableExtra("ongoingPulse");
        } else {
            Utils.logd(TAG, "No PulseEnrol object. Dumping out");
            OnePulseApp onePulseApp = (OnePulseApp)getApplication();
            onePulseApp.unsubscribeFromPulse();
            finish();
            return;
        }
        if (getIntent().hasExtra("newPulse")) {
            newPulse = getIntent().getParcelableExtra("newPulse");
        } else {
            Utils.logd(TAG, "No PulseEnrol object. Dumping out");
            OnePulseApp onePulseApp = (OnePulseApp)getApplication();
            onePulseApp.unsubscribeFromPulse();
            finish();
            return;
        }
        String pulseNameOngoing = ongoingPulse.getPulseTitle();
        String pulseNameNewOne = newPulse.getTitle();
        // Shows the position as it was when the dialog opened; later pusher events replace it.
        rankText.setText(String.valueOf(ongoingPulse.getQueuePosition()));
        String description = getString(R.string.stay_or_leave_queue, pulseNameOngoing, pulseNameNewOne);
        SpannableString spStringDescription = new SpannableString(description);
        // Each name is bolded at its first occurrence in the description; if the two titles are
        // equal, both spans cover the same range.
        spStringDescription.setSpan(new CustomTypefaceSpan(description,
                        Utils.getTypeface((OnePulseApp) getApplicationContext(), "font/Montserrat_Bold.ttf")),
                description.indexOf(pulseNameOngoing),
                description.indexOf(pulseNameOngoing) + pulseNameOngoing.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStringDescription.setSpan(new CustomTypefaceSpan(description,
                        Utils.getTypeface((OnePulseApp) getApplicationContext(), "font/Montserrat_Bold.ttf")),
                description.indexOf(pulseNameNewOne),
                description.indexOf(pulseNameNewOne) + pulseNameNewOne.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtViewDescription.setText(spStringDescription);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsubscribing comes before the start event, so the old queue is left before any
                // subscriber to PulseFeedItemStartEvent starts the new pulse.
                OnePulseApp onePulseApp = (OnePulseApp)getApplication();
                onePulseApp.unsubscribeFromPulse();
                EventBus.getDefault().post(new PulseFeedItemStartEvent(newPulse));
                finish();
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Staying makes no call to OnePulseApp, so the queue subscription is kept.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(final PusherStatusChangeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rank is rewritten for every status, so a "queued_timed_out" event posted
                // with position 0 shows 0 just before the dialog closes.
                rankText.setText(String.valueOf(event.getPosition()));
                // Any of these three statuses means the choice offered here no longer applies, so
                // the dialog closes.
                if (event.getStatus().equals("enroled") || event.getStatus().equals("queued_timed_out") || event.getStatus().equals("pulse_completed")) {
                    finish();
                }
            }
        });
    }

    /**
     * Back is ignored, so the user must pick one of the two buttons.
     */
    @Override
    public void onBackPressed() {
        //Nothing
    }
}
