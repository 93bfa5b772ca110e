/*
 * Shows the queued-enrolled message with a ten-second countdown. onCreateView binds the
 * description and writes the starting ten-second text without starting a timer.
 * startTimerCountdown, which nothing in this class calls, rewrites that text on each tick down to
 * zero. It must run after onCreateView, because it writes to the bound description. The fragment
 * is registered on the default EventBus only between onStart and onStop.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class QueuedEnrolledFragment extends BasePulseFragment {


    @BindView(R.id.txt_queued_enrolled_description)
    FontTextView txtViewDescription;


    PulseEnrol pulseEnrol;

    /**
     * Seconds as shown on screen. The timer lowers it by one per tick instead of reading the time
     * left.
     */
    Integer countdown;

    private Unbinder unbinder;

    /**
     * The live timer, or null before the first start and after onDestroyView.
     */
    private CountDownTimer countDownTimer;

    public static QueuedEnrolledFragment newInstance(PulseEnrol pulseEnrol) {

        QueuedEnrolledFragment fragment = new QueuedEnrolledFragment();
        Bundle args = new Bundle();
        args.putParcelable("pulse_enrol", pulseEnrol);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TAG = "PulseWaitFragment";
        // Throws NullPointerException when there are no arguments, as when the fragment is not
        // made through newInstance.
        pulseEnrol = getArguments().getParcelable("pulse_enrol");

    }

    /**
     * Restarts the count at 10. Any timer already running is cancelled first, and the timer is
     * cancelled when the view is destroyed.
     */
    public void startTimerCountdown() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        int seconds = 10;
        countdown = seconds;

        String sec = getString(R.string.seconds, countdown.toString());

        String youHave = getString(R.string.you_have_ten_seconds, sec);

        Spannable spannable = new SpannableString(youHave);
        // The bold span runs from the first index of sec in youHave for sec's length. For example,
        // if sec starts at index 9 and is 10 characters long, the span covers 9 to 19. A -1 from
        // indexOf makes setSpan fail.
        spannable.setSpan(new CustomTypefaceSpan(youHave, Utils.getTypeface((OnePulseApp) FacebookSdk.getApplicationContext(), "font/Montserrat_Bold.ttf")), youHave.indexOf(sec), youHave.indexOf(sec) + sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtViewDescription.setText(spannable);

        // countdown drops by one per tick, so the text follows the number of ticks received. After
        // four ticks it shows 6, and at 1 the singular second resource replaces the plural.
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

            // Shows 0 in the plural form however many ticks fired. Unlike the countdown in
            // PulseWaitFragment, this one posts no status event.
            public void onFinish() {

                countdown = 0;

                String sec = getString(R.string.seconds, countdown.toString());

                String youHave = getString(R.string.you_have_ten_seconds, sec);

                Spannable spannable = new SpannableString(youHave);
                spannable.setSpan(new CustomTypefaceSpan(youHave, Utils.getTypeface((OnePulseApp) FacebookSdk.getApplicationContext(), "font/Montserrat_Bold.ttf")), youHave.indexOf(sec), youHave.indexOf(sec) + sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txtViewDescription.setText(spannable);

            }
        }.start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_queued_enrolled, container, false);

        view.setTag(1);

        unbinder = ButterKnife.bind(this, view);

        // Only the starting text is set here; no timer runs until startTimerCountdown is called.
        int seconds = 10;
        countdown = seconds;

        String sec = getString(R.string.seconds, countdown.toString());

        String youHave = getString(R.string.you_have_ten_seconds, sec);

        Spannable spannable = new SpannableString(youHave);
        spannable.setSpan(new CustomTypefaceSpan(youHave, Utils.getTypeface((OnePulseApp) FacebookSdk.getApplicationContext(), "font/Montserrat_Bold.ttf")), youHave.indexOf(sec), youHave.indexOf(sec) + sec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtViewDescription.setText(spannable);



        return view;

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(final PusherStatusChangeEvent event) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the timer means a later start begins fresh, and no tick writes to the
        // description after it is unbound below.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus.register throws if the class has no @Subscribe method, so onPusherEventReceived
        // must keep its annotation while this call remains.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
