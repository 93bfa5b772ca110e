/*
 * Shows a blocking dialog telling the user their queued pulse is ready, and gives them ten seconds
 * to accept it. onCreate reads the PulseEnrol extra, fills in the title and image, and starts the
 * countdown. Accepting opens PulseEnrolActivity with the enrolment marked "enroled". Declining, or
 * letting the timer run out, unsubscribes through OnePulseApp instead. The timer field is shared
 * by the buttons, onPause and stopCountdownTimer, and the button exits cancel it before finishing.
 * While resumed, the activity listens on EventBus and closes itself when the pulse is reported
 * completed.
 */
package com.cyralia.onepulse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.utils.CustomTypefaceSpan;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialogQueuedEnrolledActivity extends AppCompatActivity {
    protected static String TAG = "DialogQueuedEnrolledActivity";

    /**
     * Held so the buttons and onPause can cancel it; it is null before startTimerCountdown runs
     * and again once cancelled.
     */
    CountDownTimer countDownTimer;
    /**
     * Seconds left as shown to the user; it is reset to 10 on start and lowered once per tick.
     */
    Integer countdown;
    PulseEnrol pulseEnrol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_queued_enrolled);
        // Without the enrolment there is nothing to show or accept, so the dialog closes at once;
        // the return stops onCreate from using the null field below.
        if (getIntent().hasExtra("PulseEnrol")) {
            pulseEnrol = getIntent().getParcelableExtra("PulseEnrol");
        } else {
            Utils.logd(TAG, "No PulseEnrol object. Dumping out");
            finish();
            return;
        }
        FontTextView txtViewSubtitle = (FontTextView)findViewById(R.id.txt_subtitle);
        String pulseTitle = pulseEnrol.getPulseTitle();
        String subtitle = getString(R.string.wait_is_over_pulse_name, pulseTitle);
        SpannableString spStringTitle = new SpannableString(subtitle);
        // Bolds only the first occurrence of the pulse title inside the formatted subtitle, over
        // the range [start, start + title length).
        spStringTitle.setSpan(new CustomTypefaceSpan(subtitle,
                        Utils.getTypeface((OnePulseApp) getApplicationContext(), "font/Montserrat_Bold.ttf")),
                subtitle.indexOf(pulseTitle),
                subtitle.indexOf(pulseTitle) + pulseTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtViewSubtitle.setText(spStringTitle);
        FontTextView btnAgree = (FontTextView)findViewById(R.id.btn_agree);
        FontTextView btnDisagree = (FontTextView)findViewById(R.id.btn_disagree);
        final ImageView imageView = findViewById(R.id.pulse_image);
        final ImageView imageViewSticker = findViewById(R.id.pulse_image_sticker);
        final ImageView imageViewPlaceholder = findViewById(R.id.pulse_image_placeholder);
        // The placeholder is shown when there is no feed item or its image URL is empty; in the
        // other case the loader callbacks below swap it for the real image only on success.
        if (pulseEnrol.getPulseFeedItem() == null) {
            imageView.setVisibility(View.INVISIBLE);
            imageViewSticker.setVisibility(View.INVISIBLE);
            imageViewPlaceholder.setVisibility(View.VISIBLE);
        }
        else if (TextUtils.isEmpty(pulseEnrol.getPulseFeedItem().getImage())) {
            imageView.setVisibility(View.INVISIBLE);
            imageViewSticker.setVisibility(View.INVISIBLE);
            imageViewPlaceholder.setVisibility(View.VISIBLE);
        }
        else {
            ImageUtils.loadImageResized3To2Ratio(imageView.getContext(), pulseEnrol.getPulseFeedItem().getImage(), imageView, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {
                    // The sticker is shown only together with a successfully loaded image.
                    imageView.setVisibility(View.VISIBLE);
                    imageViewSticker.setVisibility(View.VISIBLE);
                    imageViewPlaceholder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFail() {
                    imageView.setVisibility(View.INVISIBLE);
                    imageViewSticker.setVisibility(View.INVISIBLE);
                    imageViewPlaceholder.setVisibility(View.VISIBLE);
                }
            });
        }

        // Started after the views are set up, so the first description shows the default of 10
        // seconds.
        startTimerCountdown();

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so its onFinish cannot unsubscribe or post a
                // timeout after the user has accepted.
                stopCountdownTimer();
                // The status is set on the enrolment object before it goes into the intent, so
                // PulseEnrolActivity receives it already enrolled, with prequalifying skipped.
                pulseEnrol.setQueueStatus("enroled");
                PulseEnrolActivity.PulseIntentBuilder builder = new PulseEnrolActivity.PulseIntentBuilder();
                builder.setEnrol(pulseEnrol)
                        .setShowPrequalifying(false);
                Intent enrolAgreeActivityIntent = builder.build(DialogQueuedEnrolledActivity.this);
                startActivity(enrolAgreeActivityIntent);
                finish();
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the queue through OnePulseApp and reports RESULT_CANCELED to
                // the caller, without posting any event.
                stopCountdownTimer();
                OnePulseApp onePulseApp = (OnePulseApp)getApplication();
                onePulseApp.unsubscribeFromPulse();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Resets countdown to 10 and renders the first description, then starts a timer that runs
     * 10000 ms with a tick every 1000 ms; each tick rebuilds the text with the seconds phrase in
     * bold.
     */
    public void startTimerCountdown() {
        final FontTextView txtViewDescription = (FontTextView)findViewById(R.id.txt_description);
        //default seconds
        countdown = 10;
        // The seconds phrase is formatted on its own so its position inside the full description
        // can be found for the bold span.
        String secondsString = getString(R.string.seconds, countdown.toString());
        String description = getString(R.string.you_have_ten_seconds_popup, secondsString);
        SpannableString spStringDescription = new SpannableString(description);
        spStringDescription.setSpan(new CustomTypefaceSpan(description,
                        Utils.getTypeface((OnePulseApp) getApplicationContext(), "font/Montserrat_Bold.ttf")),
                description.indexOf(secondsString),
                description.indexOf(secondsString) + secondsString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtViewDescription.setText(spStringDescription);

        countDownTimer = new CountDownTimer(10000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Decrements before formatting, so the first tick turns 10 into 9; the number
                // shown follows the tick count, not millisUntilFinished.
                countdown--;
                String secondsString = getString(R.string.seconds, countdown.toString());
                // Switches to the singular string only when exactly 1 second is left.
                if (countdown == 1) {
                    secondsString = getString(R.string.second, countdown.toString());
                }
                String description = getString(R.string.you_have_ten_seconds_popup, secondsString);
                SpannableString spStringDescription = new SpannableString(description);
                spStringDescription.setSpan(new CustomTypefaceSpan(description,
                                Utils.getTypeface((OnePulseApp) getApplicationContext(), "font/Montserrat_Bold.ttf")),
                        description.indexOf(secondsString),
                        description.indexOf(secondsString) + secondsString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtViewDescription.setText(spStringDescription);
            }

            @Override
            public void onFinish() {
                // Set to 0 directly because the ticks need not have brought it there before the
                // timer ends.
                countdown = 0;
                String secondsString = getString(R.string.seconds, countdown.toString());
                String description = getString(R.string.you_have_ten_seconds_popup, secondsString);
                SpannableString spStringDescription = new SpannableString(description);
                spStringDescription.setSpan(new CustomTypefaceSpan(description,
                                Utils.getTypeface((OnePulseApp) getApplicationContext(), "font/Montserrat_Bold.ttf")),
                        description.indexOf(secondsString),
                        description.indexOf(secondsString) + secondsString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtViewDescription.setText(spStringDescription);
                // Timing out leaves the queue, then broadcasts a "queued_timed_out" status with
                // position 0 for other screens listening to pusher status changes, and only then
                // closes this dialog.
                OnePulseApp onePulseApp = (OnePulseApp)getApplication();
                onePulseApp.unsubscribeFromPulse();
                PusherStatusChangeEvent event = new PusherStatusChangeEvent("queued_timed_out",0);
                EventBus.getDefault().post(event);
                finish();
            }
        }.start();
    }

    /**
     * Nulling the field makes later calls no-ops, so the buttons and onPause can each call it.
     */
    public void stopCountdownTimer(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground; onPause undoes it, which keeps register and
        // unregister paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        // Pausing also cancels the countdown, so its timeout path does not run while the dialog is
        // in the background; onResume does not start it again.
        stopCountdownTimer();
        super.onPause();
    }

    /**
     * Events are delivered on a background thread, so the finish call is moved onto the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(final PusherStatusChangeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getStatus().equals("pulse_completed")) {
                    finish();
                }
            }
        });

    }

    /**
     * Left empty so the back key cannot dismiss the dialog; it closes only through a button, the
     * timer or a completion event.
     */
    @Override
    public void onBackPressed() {
        //Nothing
    }
}
