/*
 * Runs the waiting screen for a pulse enrolment. It reads a PulseEnrol from its intent, stacks
 * three cards (queued, ready, timed out) and subscribes the app to the pulse's live queue.
 * PusherStatusChangeEvent and PulseClosedEvent arrive over EventBus on the main thread while the
 * activity is started. An "enroled" status swipes to the ready card, enables Enter and starts a
 * ten-second countdown, and the end of that countdown swipes to the timed-out card and
 * unsubscribes. Swipes and the full-screen effect work by animating the stack's padding, and
 * closing goes through pulseFinish, which stops the countdown and posts a QueueStatusEvent.
 */
package com.cyralia.onepulse.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.PulseEnrolQueuedAdapter;
import com.cyralia.onepulse.adapter.PulseEnrolQueuedAdapterRow;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.PulseClosedEvent;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.events.QueueCountdownEvent;
import com.cyralia.onepulse.events.QueueStatusEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseEnrolQueuedActivity extends AppCompatActivity {
    // =================================================================================================================
    // TAG
    // =================================================================================================================
    protected static String TAG = PulseEnrolQueuedActivity.class.getSimpleName();

    // =================================================================================================================
    // Q U E U E
    // =================================================================================================================
    private PulseEnrol pulseEnrol;

    /**
     * Label of the Enter button, drawn dimmed until the queue reports enrolment.
     */
    private FontTextView bottomSplitLayoutRightText;
    /**
     * The split bar (pulses on the left, Enter on the right) is shown while queued; the full-width
     * bar replaces it once the pulse closes or the countdown runs out.
     */
    private View bottomFullLayout, bottomSplitLayout, bottomSplitLayoutLeft, bottomSplitLayoutRight;

    /**
     * Screen width in pixels, read once in onCreate; both padding animations derive their insets
     * from it.
     */
    private int width;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_pulse_enrol_queued);

        bottomFullLayout = findViewById(R.id.pulse_bottom_layout_full);
        bottomSplitLayout = findViewById(R.id.pulse_bottom_layout_split);
        bottomSplitLayoutLeft = findViewById(R.id.left_layout);
        bottomSplitLayoutRight = findViewById(R.id.right_layout);
        bottomSplitLayoutRightText = findViewById(R.id.right_layout_text);

        // Enter stays disabled and drawn in white_128 until onPusherEventReceived sees an
        // "enroled" status.
        bottomSplitLayoutRight.setEnabled(false);
        bottomSplitLayoutRightText.setTextColor(ContextCompat.getColor(this, R.color.white_128));

        // The pulses buttons only close the screen; Enter also opens the enrolment flow.
        bottomFullLayout.setOnClickListener(onBottomPulsesClickListener);
        bottomSplitLayoutLeft.setOnClickListener(onBottomPulsesClickListener);
        bottomSplitLayoutRight.setOnClickListener(onBottomEnterClickListener);

        app().setCrashEvent("PULSE_CRASH");

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;

        // Without a pulse_enrol extra no cards, adapter or subscription are set up. setup() must
        // run before adapter.add because it creates the adapter and finds the stack view.
        if (null != getIntent() && getIntent().hasExtra("pulse_enrol")) {
            setup();
            pulseEnrol = getIntent().getParcelableExtra("pulse_enrol");
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("tracking_id", PreferencesHelper.getTrackingId());
            // Expects a current user and a pulse feed item on the enrolment, since getDisplayName
            // and getTitle are called on them directly.
            eventData.put("display_name", getCurrentUser().getDisplayName(this));
            eventData.put("pulse_title", pulseEnrol.getPulseFeedItem().getTitle());
            AnalyticManager.logEvent("PULSE_OPENED", eventData);

            // Card order matters: index 0 is queued, 1 is ready and 2 is timed out. Each swipeLeft
            // advances one card, so the swipe on enrolment shows ready and the swipe when the
            // countdown ends shows timed out.
            PulseEnrolQueuedAdapterRow rowQ = new PulseEnrolQueuedAdapterRow(pulseEnrol, "queued");
            adapter.add(rowQ);
            PulseEnrolQueuedAdapterRow rowR = new PulseEnrolQueuedAdapterRow(pulseEnrol, "ready");
            adapter.add(rowR);
            PulseEnrolQueuedAdapterRow rowT = new PulseEnrolQueuedAdapterRow(pulseEnrol, "timedOut");
            adapter.add(rowT);

            // Makes all three cards part of the visible stack.
            cardStackView.setVisibleCount(adapter.getCount());
            cardStackView.setAdapter(adapter);

            // Enrols this pulse with the app's queue subscription; status updates come back as
            // PusherStatusChangeEvent.
            subscribeToAbly(true);
            // The stack starts padded, then after 600 ms the padding shrinks to zero over 200 ms
            // so the top card fills the screen.
            fullScreenAnimate(600);
        }
    }


    // =================================================================================================================
    // C A R D S
    // =================================================================================================================
    private CardStackView cardStackView;
    /**
     * Created in setup(); onCreate adds its rows and onPulseClosed replaces them.
     */
    private PulseEnrolQueuedAdapter adapter;

    private void setup() {
        cardStackView = findViewById(R.id.activity_main_card_stack_view);

        // These callbacks only log; the screen's state changes come from queue events and
        // swipeLeft.
        cardStackView.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardDragging(float xRatio, float yRatio) {
            }

            @Override
            public void onCardSwiped(SwipeDirection direction) {
                Utils.logd("CardStackView", "onCardSwiped: " + direction.toString());
                Utils.logd("CardStackView", "topIndex: " + cardStackView.getTopIndex());

            }

            @Override
            public void onCardReversed() {
                Utils.logd("CardStackView", "onCardReversed");
            }

            @Override
            public void onCardMovedToOrigin() {
                Utils.logd("CardStackView", "onCardMovedToOrigin");
            }

            @Override
            public void onCardClicked(int index) {
                Utils.logd("CardStackView", "onCardClicked: " + index);
            }
        });

        // The adapter is built with the application context, not the activity.
        adapter = new PulseEnrolQueuedAdapter(getApplicationContext());
    }

    // =================================================================================================================
    // A N I M A T I O N S
    // =================================================================================================================
    public void swipeLeft() {
        // Corners are restored first so the card is rounded while the stack is inset;
        // fullScreenAnimate removes them again once padding reaches zero.
        resetTopViewCardViewRoundedCorners();

        Utils.logd(TAG, "CARD_ANIMATION: swipeLeft");

        // top is the card container being swiped away, and its overlay is faded in as it leaves.
        CardContainerView top = cardStackView.getTopView();
        ViewGroup overlayContainer = cardStackView.getTopView().getOverlayContainer();

        // SLIDE LEFT + ROTATION
        ObjectAnimator rotAnim = ObjectAnimator
                .ofPropertyValuesHolder(top,
                        PropertyValuesHolder.ofFloat("rotation", -10f));

        // The card tilts to -10 degrees over 200 ms. After a 100 ms delay it also slides 2000 px
        // left and 500 px down over 300 ms, so the slide ends at 400 ms.
        rotAnim.setDuration(200);

        ValueAnimator transXAnim = ObjectAnimator
                .ofPropertyValuesHolder(top,
                        PropertyValuesHolder.ofFloat("translationX", 0f, -2000f));
        ValueAnimator transYAnim = ObjectAnimator
                .ofPropertyValuesHolder(top,
                        PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
        transXAnim.setStartDelay(100);
        transYAnim.setStartDelay(100);
        transXAnim.setDuration(300);
        transYAnim.setDuration(300);

        AnimatorSet slide = new AnimatorSet();
        // Insets for the next card. With width 1080 the base height is 108 and the base width is
        // 36, so at the end the stack has 36 px on each side and 216 px (twice the base) on top.
        final int baseHeightPadding = width / 10;
        final int baseWidthPadding = width / 30;

        ValueAnimator va = ValueAnimator.ofInt(0, 100);
        va.setDuration(100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Utils.logd(TAG, "CARD_ANIMATION: swipeLeft onAnimationUpdate");

                // animatedValue runs from 0 to 100 and is scaled to 0.0 to 1.0. At 50 with width
                // 1080 the padding is 18 px on each side and 108 px on top.
                double value = (Integer) animation.getAnimatedValue() * 0.01;

                int heightValue = Double.valueOf((baseHeightPadding * value) * 2.0).intValue();
                int widthValue = Double.valueOf(baseWidthPadding * value).intValue();

                cardStackView.setPadding(widthValue, heightValue, widthValue, 0);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Utils.logd(TAG, "CARD_ANIMATION: swipeLeft onAnimationEnd");

                // Sets the final insets explicitly, then schedules the return to full screen 500
                // ms later.
                cardStackView.setPadding(baseWidthPadding, baseHeightPadding * 2, baseWidthPadding, 0);
                fullScreenAnimate(500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Padding grows during the first 100 ms of the slide, so the next card is already inset as
        // the top card leaves.
        slide.playTogether(rotAnim, transXAnim, transYAnim, va);


        // FADE OVERLAY
        ObjectAnimator fade = ObjectAnimator
                .ofFloat(overlayContainer, "alpha", 0.0f, 1.0f);
        fade.setDuration(200);

        AnimatorSet overlay = new AnimatorSet();
        overlay.playTogether(fade);


        // Hands the slide set for the card and the fade set for its overlay to the stack view as
        // one left swipe.
        cardStackView.swipe(SwipeDirection.Left, slide, overlay);
    }

    /**
     * Shrinks the stack's padding from full inset to zero over 200 ms, after startDelay ms. With
     * width 1080 it starts at 54 px on each side (width/20) and 108 px on top (width/10). At the
     * end the padding is pinned to zero and the top card's corners are squared so it sits edge to
     * edge.
     */
    private void fullScreenAnimate(long startDelay) {
        ValueAnimator va = ValueAnimator.ofInt(100, 0);
        va.setDuration(200);
        va.setStartDelay(startDelay);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double value = (Integer) animation.getAnimatedValue() * 0.01;

                Utils.logd(TAG, "CARD_ANIMATION: fullScreenAnimate onAnimationUpdate");

                int baseHeightPadding = width / 10;
                int baseWidthPadding = width / 20;

                int heightValue = Double.valueOf(baseHeightPadding * value).intValue();
                int widthValue = Double.valueOf(baseWidthPadding * value).intValue();

                cardStackView.setPadding(widthValue, heightValue, widthValue, 0);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Utils.logd(TAG, "CARD_ANIMATION: fullScreenAnimate onAnimationEnd");

                cardStackView.setPadding(0, 0, 0, 0);
                // Corners are removed only after padding is zero, so the card is never square
                // while inset.
                removeTopViewCardViewRoundedCorners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }

    /**
     * Rebinds the top card through the adapter, passing the card's current child as the view to
     * reuse. When the result is a CardView, its radius and compat padding are dropped.
     */
    public void removeTopViewCardViewRoundedCorners() {
        ViewGroup viewGroup = cardStackView.getTopView().getContentContainer();
        View view = adapter.getView(
                cardStackView.getTopIndex(),
                viewGroup.getChildAt(0),
                viewGroup);

        if (view instanceof CardView) {
            CardView cardView = (CardView) view;
            cardView.setRadius(0);
            cardView.setUseCompatPadding(false);
        }
    }

    /**
     * Inverse of removeTopViewCardViewRoundedCorners: radius 8 px (setRadius takes pixels) and
     * compat padding on, used while the stack is inset.
     */
    public void resetTopViewCardViewRoundedCorners() {
        ViewGroup viewGroup = cardStackView.getTopView().getContentContainer();
        View view = adapter.getView(
                cardStackView.getTopIndex(),
                viewGroup.getChildAt(0),
                viewGroup);

        if (view instanceof CardView) {
            CardView cardView = (CardView) view;
            cardView.setRadius(8);
            cardView.setUseCompatPadding(true);
        }
    }

    /**
     * The application object must be an OnePulseApp for this cast to succeed.
     */
    public OnePulseApp app() {
        return ((OnePulseApp) getApplication());
    }

    public User getCurrentUser() {
        return app().getCurrentUser();
    }

    /**
     * Builds the intent that onCreate expects, carrying the enrolment as the pulse_enrol extra.
     */
    public static class PulseQueuedIntentBuilder {

        PulseEnrol enrol;

        /**
         * Pass the enrol object
         *
         * @param enrol
         * @return
         */
        public PulseQueuedIntentBuilder setEnrol(PulseEnrol enrol) {
            this.enrol = enrol;
            return this;
        }

        /**
         * Build the intent
         *
         * @param context
         * @return Intent for starting this activity.
         */
        public Intent build(Context context) {
            Intent intent = new Intent(context, PulseEnrolQueuedActivity.class);
            // The key must match the one onCreate checks; without the extra the screen sets up no
            // cards.
            intent.putExtra("pulse_enrol", enrol);

            return intent;
        }
    }

    // =================================================================================================================
    // A C T I V I T Y
    // =================================================================================================================

    @Override
    public void onStart() {
        super.onStart();
        // The @Subscribe methods below receive events only between onStart and onStop, so queue
        // and close events posted while stopped are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any countdown and posts a final QueueStatusEvent(true) when the activity is
        // destroyed.
        pulseFinish(true);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // ================================================================
    // O N E   O F F   C L I C K   L I S T E N E R
    // ================================================================
    private OnOneOffClickListener onBottomPulsesClickListener = new OnOneOffClickListener() {
        @Override
        public void onOneClick(View v) {
            pulseFinish(true);
        }
    };

    private OnOneOffClickListener onBottomEnterClickListener = new OnOneOffClickListener() {
        @Override
        public void onOneClick(View v) {
            // Stops the timer and posts the status first, then opens the enrolment flow.
            // Prequalifying questions are shown only when the enrolment has at least one.
            pulseFinish(true);

            PulseEnrolActivity.PulseIntentBuilder intent = new PulseEnrolActivity.PulseIntentBuilder();
            boolean showPrequalifying = !pulseEnrol.getPreQualifyingQuestions().isEmpty();
            intent.setEnrol(pulseEnrol).setShowPrequalifying(showPrequalifying);
            Intent i = intent.build(PulseEnrolQueuedActivity.this);
            startActivity(i);

            PulseEnrolQueuedActivity.this.finish();
        }
    };

    /**
     * Cancels any pending or running countdown, then posts QueueStatusEvent(true). finish=false
     * keeps the activity open, which onPulseClosed needs in order to show the completed card.
     */
    void pulseFinish(boolean finish) {
        stopCountdownTimer();
        QueueStatusEvent queueStatusEvent = new QueueStatusEvent(true);
        EventBus.getDefault().post(queueStatusEvent);
        if (finish) finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseClosed(PulseClosedEvent event) {
        // The pulse has ended, so the screen stays open while the countdown stops and the queue
        // subscription is dropped. Every card is then replaced by one completed card.
        pulseFinish(false);
        subscribeToAbly(false);
        adapter.clear();

        PulseEnrolQueuedAdapterRow rowC = new PulseEnrolQueuedAdapterRow(pulseEnrol, "completed");
        adapter.add(rowC);
        cardStackView.setVisibleCount(adapter.getCount());
        cardStackView.setAdapter(adapter);

        // Slides the split bar down by one button height and hides it, then brings in the
        // full-width bar, which only closes the screen.
        int height = getResources().getDimensionPixelSize(R.dimen.yellow_button_height);
        bottomSplitLayout.animate().translationY(height);
        bottomSplitLayout.setVisibility(View.GONE);

        bottomFullLayout.setVisibility(View.VISIBLE);
        bottomFullLayout.animate().translationY(0);

        // Waits 1 s before expanding the completed card to full screen.
        fullScreenAnimate(1000);
    }

    // =================================================================================================================
    // Q U E U E    E V E N T   L I S T E N E R S
    // =================================================================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPusherEventReceived(PusherStatusChangeEvent event) {
        // The queue position is stored for every status, not only on enrolment.
        pulseEnrol.setQueuePosition(event.getPosition());
        // Only the exact string "enroled" counts as admission; any other status posts
        // QueueStatusEvent(false).
        if (event.getStatus().equals("enroled")) {
            pulseEnrol.setQueueStatus(event.getStatus());

            swipeLeft();
            // The countdown starts 1 s after the swipe, once the ready card shows.
            // stopCountdownTimer cancels this pending start if the screen closes first.
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTimerCountdown();
                }
            }, 1000);

            QueueStatusEvent queueStatusEvent = new QueueStatusEvent(true);
            EventBus.getDefault().post(queueStatusEvent);

            // Enter becomes usable only from this point.
            bottomSplitLayoutRight.setEnabled(true);
            bottomSplitLayoutRightText.setTextColor(ContextCompat.getColor(this, R.color.white));

        } else {
            QueueStatusEvent queueStatusEvent = new QueueStatusEvent(false);
            EventBus.getDefault().post(queueStatusEvent);
        }
    }

    /**
     * true enrols this pulse with the app's live subscription; false unsubscribes from pulses
     * through the app.
     */
    private void subscribeToAbly(boolean subscribe) {
        if (subscribe) {
            ((OnePulseApp) getApplication()).enrolPulse(pulseEnrol);
        } else {
            app().unsubscribeFromPulse();
        }
    }

    // =================================================================================================================
    // C O U N T D O W N    E V E N T
    // =================================================================================================================
    CountDownTimer countDownTimer;
    /**
     * Seconds left, shared by the timer callbacks and stopCountdownTimer; it stays null until a
     * countdown starts or is stopped.
     */
    Integer countdown;
    /**
     * Bound to the looper of the thread that creates the activity; it only carries the delayed
     * countdown start.
     */
    private final Handler countdownHandler = new Handler();

    public void startTimerCountdown() {
        // 10 s in total at 1 s intervals. countdown starts at 10 and each tick decrements before
        // posting, so the first QueueCountdownEvent carries 9.
        int totalTime = 10000;
        countdown = totalTime / 1000;

        countDownTimer = new CountDownTimer(totalTime, 1000) {
            public void onTick(long millisUntilFinished) {
                countdown--;
                QueueCountdownEvent queueCountdownEvent = new QueueCountdownEvent(false, countdown);
                EventBus.getDefault().post(queueCountdownEvent);
            }

            // On timeout the queue slot is given up. The subscription is dropped, a finished event
            // with 0 is posted, and the stack swipes to the timed-out card with the full-width bar
            // shown.
            public void onFinish() {
                countdown = 0;
                subscribeToAbly(false);
                QueueCountdownEvent queueCountdownEvent = new QueueCountdownEvent(true, countdown);
                EventBus.getDefault().post(queueCountdownEvent);

                swipeLeft();

                int height = getResources().getDimensionPixelSize(R.dimen.yellow_button_height);
                bottomSplitLayout.animate().translationY(height);
                bottomSplitLayout.setVisibility(View.GONE);

                bottomFullLayout.setVisibility(View.VISIBLE);
                bottomFullLayout.animate().translationY(0);
            }
        }.start();
    }

    /**
     * Works whether or not a countdown was started. It drops any pending delayed start, cancels a
     * running timer and always posts a finished QueueCountdownEvent with 0.
     */
    public void stopCountdownTimer() {
        countdownHandler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countdown = 0;

        QueueCountdownEvent queueCountdownEvent = new QueueCountdownEvent(true, countdown);
        EventBus.getDefault().post(queueCountdownEvent);
    }
}
