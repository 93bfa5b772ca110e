/*
 * Shows a user's place in a pulse queue and switches among three queued panels: enrolled, timed
 * out and completed. The enrolment is read from the arguments in onCreate and supplies the
 * starting rank in onCreateView. Later rank updates arrive as PusherStatusChangeEvents while the
 * fragment is between onStart and onStop. Showing the enrolled panel starts a ten-second countdown
 * that rewrites that panel's text on each tick and posts a queued_timed_out status event when it
 * finishes. Showing the completed panel, or destroying the view, cancels the countdown.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.FacebookSdk;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.utils.CustomTypefaceSpan;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseWaitFragment extends BasePulseFragment {


    @BindView(R.id.pulse_wait_rank)
    TextView rankText;
    @BindView(R.id.pulse_wait_layout)
    View pulseWaitLayout;
    @BindView(R.id.queued_enrolled)
    View queuedEnrolled;
    @BindView(R.id.queued_timed_out)
    View queuedTimedOut;
    @BindView(R.id.queued_completed)
    View queuedCompleted;
    PulseEnrol pulseEnrol;
    /**
     * Seconds as shown on screen. The timer lowers it by one per tick rather than deriving it from
     * the time left.
     */
    Integer countdown;
    CountDownTimer countDownTimer;

    private Unbinder unbinder;

    public static PulseWaitFragment newInstance(PulseEnrol pulseEnrol) {

        PulseWaitFragment fragment = new PulseWaitFragment();
        Bundle args = new Bundle();
        args.putParcelable("pulse_enrol", pulseEnrol);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TAG = "PulseWaitFragment";
        // Throws NullPointerException if the fragment was not made through newInstance, since it
        // then has no arguments.
        pulseEnrol = getArguments().getParcelable("pulse_enrol");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pulse_wait, container, false);

        view.setTag(1);

        unbinder = ButterKnife.bind(this, view);

        rankText.setText(String.valueOf(pulseEnrol.getQueuePosition()));

        showDummyContent(isShowDummyContent, true);

        return view;

    }

    /**
     * Leaves any running countdown alone; only showQueuedCompleted and onDestroyView cancel it.
     */
    public void showQueuedTimedOut() {

        queuedTimedOut.setVisibility(View.VISIBLE);
        queuedEnrolled.setVisibility(View.GONE);
        queuedCompleted.setVisibility(View.GONE);
        pulseWaitLayout.setVisibility(View.GONE);
    }

    public void showQueuedEnrolled() {



        queuedEnrolled.setVisibility(View.VISIBLE);
        queuedTimedOut.setVisibility(View.GONE);
        queuedCompleted.setVisibility(View.GONE);
        pulseWaitLayout.setVisibility(View.GONE);

        startTimerCountdown();
    }

    public void startTimerCountdown() {

        // The description is looked up inside the enrolled panel instead of being bound, and it is
        // held in a final local so the timer callbacks can reach it.
        final FontTextView txtViewDescription = (FontTextView) queuedEnrolled.findViewById(R.id.txt_queued_enrolled_description);

        int seconds = 10;
        countdown = seconds;

        String sec = getString(R.string.seconds,String.valueOf(countdown));

        String youHave = getString(R.string.you_have_ten_seconds,sec);

        Spannable spannable = new SpannableString(youHave);
        // Only the seconds phrase is set in bold Montserrat: the span starts at the first index of
        // sec in youHave and runs for sec's length. youHave must contain sec, or indexOf gives -1
        // and setSpan fails.
        spannable.setSpan(new CustomTypefaceSpan(youHave, Utils.getTypeface((OnePulseApp) FacebookSdk.getApplicationContext(), "font/Montserrat_Bold.ttf")), youHave.indexOf(sec), youHave.indexOf(sec) + sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtViewDescription.setText(spannable);

        // Runs 10 000 ms with a 1 000 ms tick. Example: after three ticks countdown is 7 and the
        // plural form is shown; at 1 the singular second resource is used instead.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                countdown--;

                String sec = getString(R.string.seconds, countdown.toString());

                if (countdown == 1) {

                    sec = getString(R.string.second, countdown.toString());
                }

                String youHave = getString(R.string.you_have_ten_seconds, sec);

                Spannable spannable = new SpannableString(youHave);
                spannable.setSpan(new CustomTypefaceSpan(youHave, Utils.getTypeface((OnePulseApp) FacebookSdk.getApplicationContext(), "font/Montserrat_Bold.ttf")), youHave.indexOf(sec), youHave.indexOf(sec) + sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txtViewDescription.setText(spannable);

            }

            public void onFinish() {

                countdown = 0;

                String sec = getString(R.string.seconds, countdown.toString());

                String youHave = getString(R.string.you_have_ten_seconds, sec);

                Spannable spannable = new SpannableString(youHave);
                spannable.setSpan(new CustomTypefaceSpan(youHave, Utils.getTypeface((OnePulseApp) FacebookSdk.getApplicationContext(), "font/Montserrat_Bold.ttf")), youHave.indexOf(sec), youHave.indexOf(sec) + sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txtViewDescription.setText(spannable);

                // This fragment also subscribes to PusherStatusChangeEvent, so while it is
                // registered this event reaches onPusherEventReceived too and sets the rank text
                // to 0.
                PusherStatusChangeEvent statusChangeEvent = new PusherStatusChangeEvent("queued_timed_out", 0);

                EventBus.getDefault().post(statusChangeEvent);

            }
        }.start();

    }

    public void stopCountdownTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    public void showQueuedCompleted() {

        // Cancelling first keeps a running countdown from posting a timeout event once the
        // completed panel is shown.
        stopCountdownTimer();

        queuedCompleted.setVisibility(View.VISIBLE);
        queuedTimedOut.setVisibility(View.GONE);
        queuedEnrolled.setVisibility(View.GONE);
        pulseWaitLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(final PusherStatusChangeEvent event) {

        // Events arrive on a background thread, so the text change is posted to the UI thread. The
        // view may be unbound by the time it runs, hence the null check.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (rankText != null) {
                    rankText.setText(String.valueOf(event.getPosition()));
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Cancelling before the views are released stops later ticks from writing to a detached
        // description or posting a timeout.
        stopCountdownTimer();
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
