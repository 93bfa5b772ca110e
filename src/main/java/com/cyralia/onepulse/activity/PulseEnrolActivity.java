/*
 * Runs one pulse as a stack of full-screen swipeable cards and submits the user's answers.
 * onCreate turns the PulseEnrol from the intent into adapter rows, which can be pre-qualifying
 * questions with a success card, an intro card, the questions (only the first one while a branch
 * is undecided) and reward cards. The Next button listener moves through the stack: swipeLeft
 * throws the top card away and then fullScreenAnimate expands the new top card, sets up the bottom
 * bar for its row type and starts the pulse timer. The final answer, rating and results calls
 * report back through OkHttp callbacks, which move their UI work to the main thread. pulseFinish
 * stops both timers, unsubscribes and resets the bottom bar, and finishes the activity only when
 * asked to.
 */
package com.cyralia.onepulse.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.PulseEnrolAdapter;
import com.cyralia.onepulse.adapter.PulseEnrolAdapterIntroRow;
import com.cyralia.onepulse.adapter.PulseEnrolAdapterPrequalSuccessRow;
import com.cyralia.onepulse.adapter.PulseEnrolAdapterQuesRow;
import com.cyralia.onepulse.adapter.PulseEnrolAdapterRewardRow;
import com.cyralia.onepulse.adapter.PulseEnrolAdapterRow;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.dialog.ProgressDialogFragment;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.OpenTextTimerEvent;
import com.cyralia.onepulse.events.PausePulseTimerEvent;
import com.cyralia.onepulse.events.PulseCardStatusEvent;
import com.cyralia.onepulse.events.PulseClosedEvent;
import com.cyralia.onepulse.events.PulseDismissEvent;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PulseRating;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.PulseBranch;
import com.cyralia.onepulse.model.helper.PulseRespondJsonSerialiser;
import com.cyralia.onepulse.network.NetworkError;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Timer;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by the click listeners, the EventBus subscribers and the network
 * callbacks, and all of them read and change the adapter's top row through
 * cardStackView.getTopIndex().
 */
public class PulseEnrolActivity extends AppCompatActivity  {

    /**
     * Intent extra key, written by PulseIntentBuilder.build and read in onCreate; when it is true,
     * the pre-qualifying cards come before the main questions.
     */
    public static final String SHOW_PREQUALIFYING = "show_prequalifying";
    /**
     * Used both as the log tag and as the tag passed with each API request.
     */
    protected static String TAG = "PulseEnrolActivity";

    private CardStackView cardStackView;
    private PulseEnrolAdapter adapter;
    private PulseEnrol pulseEnrol;
    private PulseBranch pulseBranch;
    private PulseRating rating;
    /**
     * The pulse-wide countdown. It is created once by startTimer on the first non-pre-qualifying
     * question card and then paused and resumed, not rebuilt, for later cards.
     */
    private Timer mTimer;
    /**
     * Separate countdown for an open-text answer. While it runs, the pulse timer is paused.
     */
    private Timer mOpenTextTimer;
    private FontTextView bottomNextText;
    private View bottomSplitLayout;
    private View bottomSplitLayoutLeft;
    private View bottomSplitLayoutRight;
    private FontTextView bottomRightText;
    private ImageView bottomRightArrow;

    /**
     * The progress DialogFragment is kept after it is first built, so it can be removed and added
     * again under the "progress" tag.
     */
    protected DialogFragment progress;
    /**
     * Value of SystemClock.elapsedRealtime() in ms when the current card finished expanding. The
     * Next listener subtracts it from the current time to get the answer time.
     */
    private long spentQuestionTime;
    private boolean waitForPulseAnswer;
    private boolean showPrequalifying;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable, so only a second
     * press within that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Set before opening an external link or a video so that the onPause this causes does not call
     * pulseFinish(true). onResume clears it again, so it covers one pause only.
     */
    private boolean dontKillAblyOnPause;
    /**
     * Screen width in pixels. swipeLeft and fullScreenAnimate derive their padding from it.
     */
    int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pulse_enrol);

        bottomNextText = findViewById(R.id.pulse_bottom_next);
        bottomSplitLayout = findViewById(R.id.pulse_bottom_layout_split);
        bottomSplitLayoutLeft = findViewById(R.id.left_layout);
        bottomSplitLayoutRight = findViewById(R.id.right_layout);
        bottomRightText = findViewById(R.id.right_layout_text);
        bottomRightArrow = findViewById(R.id.right_layout_result_arrow);
        // The three bottom controls share one bar. The single Next text and the split left/right
        // layout are shown in turn by nextButtonLayoutState.
        bottomNextText.setOnClickListener(onNextClickListener);
        bottomSplitLayoutLeft.setOnClickListener(onBottomLeftClickListener);
        bottomSplitLayoutRight.setOnClickListener(onBottomRightClickListener);

        // Starts the answer-time clock early. fullScreenAnimate resets it once the first card has
        // expanded.
        spentQuestionTime = SystemClock.elapsedRealtime();
        app().setCrashEvent("PULSE_CRASH");
        setUpKeyboard();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Real pixel width of the default display, for example 1080 on a 1080×1920 screen.
        width = metrics.widthPixels;

        // Without the "pulse_enrol" extra nothing is built, so the activity shows an empty layout.
        if (getIntent() != null && getIntent().hasExtra("pulse_enrol")) {
            // Must run before any adapter.add call, because it creates the adapter and finds
            // cardStackView.
            setup();

            // The bundled PulseEnrol is the source of every question, answer and reward card.
            // PulseBranch wraps it to work out the branch paths.
            pulseEnrol = getIntent().getParcelableExtra("pulse_enrol");
            pulseBranch = new PulseBranch(pulseEnrol);

            HashMap<String,String> params = new HashMap<>();
             if(pulseEnrol.getPulseFeedItem() != null){
                params.put("pulse_title",pulseEnrol.getPulseFeedItem().getTitle());
                AnalyticManager.logEvent("PULSE_OPENED",params);
                AnalyticManager.logEvent("PULSE_STARTED",params);
            }


            // Pre-qualifying rows are added first, so they sit at the top of the stack ahead of
            // the intro and main questions. A success row closes that group.
            showPrequalifying =  getIntent().getBooleanExtra(SHOW_PREQUALIFYING,false);
            if (showPrequalifying) {
                List<PulseQuestion> pulseQsPrequal = pulseEnrol.getPreQualifyingQuestionsInSequence();
                for(PulseQuestion question: pulseQsPrequal) {
                    PulseEnrolAdapterQuesRow row = new PulseEnrolAdapterQuesRow(question);
                    adapter.add(row);
                }
                PulseEnrolAdapterPrequalSuccessRow row = new PulseEnrolAdapterPrequalSuccessRow(pulseEnrol.getPulseFeedItem());
                adapter.add(row);
                waitForPulseAnswer = false;
            }
            // The intro card is added after any pre-qualifying rows. In fullScreenAnimate it shows
            // Next only when the feed item has no link type.
            if ((pulseEnrol.getPulseFeedItem() != null) && (pulseEnrol.getPulseFeedItem().isIntroduced())) {
                PulseEnrolAdapterIntroRow row = new PulseEnrolAdapterIntroRow(pulseEnrol.getPulseFeedItem());
                adapter.add(row);
            }



            // Nothing is added here if the question list is null or empty, so the stack then holds
            // only the intro or pre-qualifying rows.
            List<PulseQuestion> pulseQs = pulseEnrol.getQuestionsInSequence();
            if(pulseQs != null && pulseQs.size() > 0){
                // In a branching pulse with no branch chosen yet, only question one is shown. The
                // Next listener rebuilds the adapter for the chosen branch and adds the reward
                // cards then.
                if (pulseBranch.isBranch() && pulseBranch.getSelectedBranch() == -1) {
                    // if is branch show the first q, until we have our selected branch
                     PulseQuestion firstQuestion = pulseQs.get(0);
                     PulseEnrolAdapterQuesRow row = new PulseEnrolAdapterQuesRow(firstQuestion);
                     adapter.add(row);
                    waitForPulseAnswer = true;
                } else {
                    // show all qs
                    for(PulseQuestion question: pulseQs) {
                        PulseEnrolAdapterQuesRow row = new PulseEnrolAdapterQuesRow(question);
                        adapter.add(row);
                    }

                    waitForPulseAnswer = true;
                    buildRewardCardsForCardStackView();
                }
            }

            // With pre-qualifying questions shown, the subscription is left until the Next
            // listener reaches the main question with sequence 1.
            if (!showPrequalifying) {
                subscribeToAbly(true);
            }

            // The visible count is set to the row count, so every card in the stack is laid out at
            // once.
            cardStackView.setVisibleCount(adapter.getCount());
            cardStackView.setAdapter(adapter);

            // The 800 ms delay lets the layout settle before the first card expands and its bottom
            // bar state is set.
            fullScreenAnimate(800L);
        }
    }


    private void setup() {
        // The card event callbacks below only log. All navigation is driven by the bottom buttons
        // through swipeLeft.
        cardStackView = findViewById(R.id.activity_main_card_stack_view);
        //Listener for events as user drags around the card
        cardStackView.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardDragging(float percentX, float percentY) {
            }

            @Override
            public void onCardSwiped(SwipeDirection direction) {
                Log.d("CardStackView", "onCardSwiped: " + direction.toString());
                Log.d("CardStackView", "topIndex: " + cardStackView.getTopIndex());
            }

            @Override
            public void onCardReversed() {
                Log.d("CardStackView", "onCardReversed");
            }

            @Override
            public void onCardMovedToOrigin() {
                Log.d("CardStackView", "onCardMovedToOrigin");
            }

            @Override
            public void onCardClicked(int index) {
                Log.d("CardStackView", "onCardClicked: " + index);
            }

        });
        // The application context is used, so the adapter keeps no reference to this activity.
        adapter = new PulseEnrolAdapter(getApplicationContext());
    }


    // animation that resets the card and removes the bottom corners
    public void swipeLeft() {
        // Corners are restored first, so the card leaves as a rounded card. fullScreenAnimate
        // removes them again for the next card.
        resetTopViewCardViewRoundedCorners();
        Utils.logd(TAG,"CARD_ANIMATION: swipeLeft");
        CardContainerView cardContainerView = cardStackView.getTopView();
        // The overlay container fades in while the card leaves.
        ViewGroup overlayContainer = cardStackView.getTopView().getOverlayContainer();

        // The card tilts to -10° within 200 ms while it moves 2000 px left and 500 px down over
        // 300 ms, starting 100 ms in, so it leaves the screen at an angle.
        ValueAnimator rotate = ObjectAnimator.ofPropertyValuesHolder(
                cardContainerView,
                PropertyValuesHolder.ofFloat("rotation", -10f));
        rotate.setDuration(200);
        ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(
                cardContainerView,
                PropertyValuesHolder.ofFloat("translationX", 0f, -2000f));
        ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(
                cardContainerView,
                PropertyValuesHolder.ofFloat("translationY", 0f, 500f));

        translateX.setStartDelay(100);
        translateY.setStartDelay(100);

        translateX.setDuration(300);
        translateY.setDuration(300);
        AnimatorSet cardAnimationSet = new AnimatorSet();

        // For width 1080 this gives 108 and 36. The padding animation grows the stack's inset to
        // at most 216 px at the top and 36 px on each side, so the next card appears smaller
        // behind the one leaving.
        final int baseHeightPadding = width/10;
        final int baseWidthPadding = width/30;

        // Runs 0 to 100 over 100 ms. For example, at 50 with width 1080 the padding is left and
        // right 18 and top 108 (108 × 0.5 × 2).
        ValueAnimator paddingAnim = ValueAnimator.ofInt(0,100);
        paddingAnim.setDuration(100);
        paddingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                double percentageOfStart = 0.01 * val;

                int pTop = Double.valueOf((baseHeightPadding * percentageOfStart) * 2).intValue();
                int pWidth = Double.valueOf((baseWidthPadding * percentageOfStart)).intValue();

                cardStackView.setPadding(pWidth,pTop, pWidth, 0);
            }
        });

        paddingAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Utils.logd(TAG,"CARD_ANIMATION: swipeLeft onAnimationEnd");
                // Fixes the final inset exactly, since the last update can stop short because of
                // int truncation. fullScreenAnimate(500) then shrinks it back to zero after a 500
                // ms delay.
                cardStackView.setPadding(baseWidthPadding,baseHeightPadding*2, baseWidthPadding, 0);
                fullScreenAnimate(500);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Plays all four at once. cardStackView.swipe receives this set together with the overlay
        // set.
        cardAnimationSet.playTogether(rotate, translateX,translateY, paddingAnim);

        ObjectAnimator overlayAnim = ObjectAnimator.ofFloat(
                overlayContainer,
                "alpha",
                new float[]{0.0f, 1.0f});

        overlayAnim.setDuration(200);
        AnimatorSet overlayAnimationSet = new AnimatorSet();
        overlayAnimationSet.playTogether(overlayAnim);

        // The library carries out the left swipe with these animations and then moves the top
        // index to the next adapter row.
        cardStackView.swipe(SwipeDirection.Left, cardAnimationSet, overlayAnimationSet);
    }

    /**
     * Brings the stack's padding back to zero so the top card fills the screen. When that ends, it
     * sets the bottom bar and timers for the new top row. Every card change goes through here: the
     * first card from onCreate, each swipeLeft, and an adapter rebuild.
     */
    private void fullScreenAnimate(final long startDelay) {
        // Runs from 100 down to 0 over 200 ms after the given delay. The padding is scaled by that
        // value as a percentage.
        ValueAnimator anim = ValueAnimator.ofInt(100,0);
        anim.setDuration(200);
        anim.setStartDelay(startDelay);

        // An exit event is logged for the row at the current top index whenever that is not the
        // first card. This happens when the method is called, before the delay.
        if (cardStackView.getTopIndex() != 0) {
            sendAnalyticsEvent("PULSE_CARD_EXIT");
        }

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                double percentageOfStart = 0.01 * val;

                Utils.logd(TAG,"CARD_ANIMATION: fullScreenAnimate onAnimationUpdate");
                // For width 1080 the padding starts at top 108 and sides 54 at value 100, is top
                // 54 and sides 27 at value 50, and reaches 0.
                int baseHeightPadding = width/10;
                int fullScreenWidthPadding = width/20;

                int pTop = Double.valueOf((baseHeightPadding * percentageOfStart)).intValue();
                int pWidth = Double.valueOf((fullScreenWidthPadding * percentageOfStart)).intValue();

                cardStackView.setPadding(pWidth,pTop, pWidth, 0);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Utils.logd(TAG,"CARD_ANIMATION: fullScreenAnimate onAnimationEnd");
                // Sets zero padding explicitly, because int truncation of the last update might
                // leave a pixel of inset.
                cardStackView.setPadding(0,0, 0, 0);

                removeTopViewCardViewRoundedCorners();
                // Answer time for the new card counts from the moment it fills the screen, not
                // from when the previous card was tapped.
                spentQuestionTime = SystemClock.elapsedRealtime();
                // The row at the new top index decides the bottom bar. A row type not listed here
                // leaves the bar as it is.
                PulseEnrolAdapterRow row = (PulseEnrolAdapterRow) adapter.getItem(cardStackView.getTopIndex());
                if (row instanceof PulseEnrolAdapterIntroRow) {
                    // The literal string "null" is treated the same as an empty link type. When a
                    // link type is set, no Next button is shown.
                    if (TextUtils.isEmpty(pulseEnrol.getPulseFeedItem().getLinkType()) || pulseEnrol.getPulseFeedItem().getLinkType().equals("null")) {
                        nextButtonLayoutState("Next");
                        setNextButtonVisibility(true);
                    }
                } else if (row instanceof PulseEnrolAdapterPrequalSuccessRow) {
                    nextButtonLayoutState("PrequalSuccess");
                } else if (row instanceof PulseEnrolAdapterQuesRow) {
                    PulseEnrolAdapterQuesRow rowQ = (PulseEnrolAdapterQuesRow) row;
                    // Only main questions start the pulse timer. Because startTimer does nothing
                    // when mTimer exists, one timer covers all the main questions.
                    if (!rowQ.getPulseQuestion().isPreQualifying()) {
                        startTimer();
                    }

                    // drag and drop always shows the next button
                    if (rowQ.getFormat() == PulseQuestion.FORMAT.DRAG_N_DROP) {
                        nextButtonLayoutState("Next");
                        setNextButtonVisibility(true);
                    }
                } else if (row instanceof PulseEnrolAdapterRewardRow) {
                    // The final reward card gets the split bar. The results option appears only if
                    // results are shareable and not every question is open text. Other reward
                    // cards get a Continue button.
                    if (pulseEnrol.isFinalRewardCard(((PulseEnrolAdapterRewardRow) row).getRewardCard())) {
                        if (pulseEnrol.getPulseFeedItem().isResultShareable() && shouldShowResultsOption()) {
                            nextButtonLayoutState("FinalRewardResults");
                        } else {
                            nextButtonLayoutState("FinalReward");
                        }
                    } else {
                        nextButtonLayoutState("Reward");
                        setNextButtonVisibility(true);
                    }
                }
                Utils.logd(TAG, "");
                sendAnalyticsEvent("PULSE_CARD_OPENED");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.start();
    }

    /**
     * Logs the event only for question and reward rows. Intro and pre-qualifying success rows send
     * nothing.
     */
    private void sendAnalyticsEvent(final String event) {
        HashMap<String, String> params= new HashMap<>();
        params.put("pulse_title", pulseEnrol.getPulseTitle());
        PulseEnrolAdapterRow row = (PulseEnrolAdapterRow) adapter.getItem(cardStackView.getTopIndex());
        if (row instanceof PulseEnrolAdapterQuesRow) {
            PulseEnrolAdapterQuesRow rowQ = (PulseEnrolAdapterQuesRow) row;

            if (!rowQ.getPulseQuestion().isPreQualifying()) {
                PulseQuestion question = rowQ.getPulseQuestion();
                if (question != null) {
                    // For example, main question 3 gives card_identifier "questions:3",
                    // pre-qualifying question 1 gives "pre_qualifying_questions:1", and reward
                    // card 2 gives "cards:2".
                    params.put("card_identifier", String.format("%s:%s", "questions", String.valueOf(question.getSequence())));
                    AnalyticManager.logEvent(event, params);
                }
            } else {
                PulseQuestion question = rowQ.getPulseQuestion();
                if (question != null) {
                    params.put("card_identifier", String.format("%s:%s", "pre_qualifying_questions", String.valueOf(question.getSequence())));
                    AnalyticManager.logEvent(event, params);
                }
            }
        } else if (row instanceof PulseEnrolAdapterRewardRow) {
            RewardCard rewardCard = ((PulseEnrolAdapterRewardRow) row).getRewardCard();
            if (rewardCard != null) {
                params.put("card_identifier", String.format("%s:%s", "cards", String.valueOf(rewardCard.getSequence())));
                AnalyticManager.logEvent(event, params);
            }
        }
    }

    /**
     * Counts the open-text questions and reports whether any question is of another format. For
     * example, 3 questions with 3 open text give false, 3 with 1 open text give true, and an empty
     * list gives 0 == 0, so false.
     */
    private boolean shouldShowResultsOption() {
        int quesSize = 0;
        for (PulseQuestion question : pulseEnrol.getQuestions()) {
            if (question.isOpenTextFormat()) {
                quesSize++;
            }
        }
        return (quesSize != pulseEnrol.getQuestions().size());
    }

    /**
     * Asks the adapter for the top row's view, passing the existing child as the convertView. This
     * targets the content already on screen, and the corners are cleared only when that view is a
     * CardView.
     */
    public void removeTopViewCardViewRoundedCorners() {
        ViewGroup cont = cardStackView.getTopView().getContentContainer();
        // Zero radius and no compat padding let the card run to the screen edges while it is full
        // screen.
        View content = adapter.getView(cardStackView.getTopIndex(), cont.getChildAt(0), cont);
        if (content instanceof CardView) {
            CardView contentCV = (CardView) content;
            contentCV.setRadius(0);
            contentCV.setUseCompatPadding(false);
        }
    }

    /**
     * Reverses removeTopViewCardViewRoundedCorners with an 8 px radius and compat padding.
     * swipeLeft calls it before the card leaves.
     */
    public void resetTopViewCardViewRoundedCorners() {
        ViewGroup cont = cardStackView.getTopView().getContentContainer();
        View content = adapter.getView(cardStackView.getTopIndex(), cont.getChildAt(0), cont);
        if (content instanceof CardView) {
            CardView contentCV = (CardView) content;
            contentCV.setRadius(8);
            contentCV.setUseCompatPadding(true);
        }
    }

    public OnePulseApp app() {
        return(OnePulseApp) getApplication();
    }

    public User getCurrentUser() {
        return app().getCurrentUser();
    }

    @Override public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Pausing keeps the timeout from running while the activity is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null && mTimer.isRunning()) {
            pauseTimer();
        }
        // Unless an external link or video set the flag, leaving the screen ends the pulse and
        // finishes the activity.
        if (!dontKillAblyOnPause) {
            pulseFinish(true);
        }
    }

    /**
     * Only an existing, stopped timer is resumed. A null timer is not started here, so no
     * countdown begins before the first question card.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTimer != null && !mTimer.isRunning()) {
            resumeTimer();
        }
        // Clears the flag once the user returns, so a later pause ends the pulse again.
        if (dontKillAblyOnPause) {
            dontKillAblyOnPause = false;
        }
    }

    /**
     * Runs the same teardown on destroy, so timers and the subscription stop even when onPause did
     * not finish the activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        pulseFinish(true);
    }

    /**
     * Unregisters before super.onStop, keeping the registration paired with onStart.
     */
    @Override public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }


    /**
     * Question rows post this event when their answer becomes valid or invalid, and the Next
     * button follows it.
     */
    @Subscribe public void pulseStatusEvent(PulseCardStatusEvent event) {
        setNextButtonVisibility(event.isValid());
    }

    /**
     * The button slides up into view when shown. When hidden, a slide down by the button's height
     * is started and the view is then set to GONE.
     */
    private void setNextButtonVisibility(boolean isVisible) {
        if (isVisible) {
            bottomNextText.setVisibility(View.VISIBLE);
            bottomNextText.animate().translationY(0f);
        } else {
            bottomNextText.animate().translationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
            bottomNextText.setVisibility(View.GONE);
        }
    }

    /**
     * The bottom bar states are "PrequalSuccess", "FinalReward", "FinalRewardResults" and
     * "Reward". Any other string, such as the "Next" that pulseFinish passes, falls to the last
     * branch. The "Reward" and default branches only relabel the Next text, and callers show it
     * with setNextButtonVisibility.
     */
    private void nextButtonLayoutState(String state) {

        if (state.equals("PrequalSuccess")) {
            setNextButtonVisibility(false);
            bottomRightArrow.setVisibility(View.GONE);
            bottomRightText.setText(cardStackView.getContext().getString(R.string.start));
            bottomSplitLayout.setVisibility(View.VISIBLE);
            bottomSplitLayout.animate().translationY(0f);
        } else if (state.equals("FinalReward")) {
            setNextButtonVisibility(false);
            bottomSplitLayoutRight.setVisibility(View.GONE);
            bottomSplitLayout.setVisibility(View.VISIBLE);
            bottomSplitLayout.animate().translationY(0f);
        } else if (state.equals("FinalRewardResults")) {
            setNextButtonVisibility(false);
            bottomRightArrow.setVisibility(View.VISIBLE);
            bottomRightText.setText(cardStackView.getContext().getString(R.string.see_your_results));
            bottomSplitLayout.setVisibility(View.VISIBLE);
            bottomSplitLayout.animate().translationY(0f);
        } else if (state.equals("Reward")) {
            // The split layout is moved down and hidden, so that only the single Next button can
            // be shown.
            bottomSplitLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
            bottomSplitLayout.setVisibility(View.GONE);
            bottomNextText.setText(cardStackView.getContext().getString(R.string.continue_str));
        } else {
            bottomSplitLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
            bottomSplitLayout.setVisibility(View.GONE);
            bottomNextText.setText(cardStackView.getContext().getString(R.string.next));
        }
    }

    /**
     * The keyboard listener is added to the root view. Showing the keyboard hides Next on an
     * open-text card, and hiding it may show Next again and also stops the open-text timer.
     */
    private void setUpKeyboard() {
        KeyboardHelper.addKeyboardShowListener(findViewById(R.id.root_view), new KeyboardHelper.OnKeyboardShowListener() {
            @Override public void onKeyboardShow(boolean isShowing) {
                if (isShowing) {
                    Utils.logd(TAG, "showing Keyboard");
                    handleOpenTextValidation(isShowing);
                } else {
                    Utils.logd(TAG, "hiding Keyboard");
                    handleOpenTextValidation(isShowing);

                    stopOpenTextTimer();
                }
            }
        });
    }

    /**
     * Only acts when the top row is an open-text question. Other rows keep their Next state.
     */
    private void handleOpenTextValidation(boolean isShowing) {
        PulseEnrolAdapterRow row = (PulseEnrolAdapterRow) adapter.getItem(cardStackView.getTopIndex());
        if (row instanceof PulseEnrolAdapterQuesRow) {
            PulseEnrolAdapterQuesRow rowQ = (PulseEnrolAdapterQuesRow) row;
            if (rowQ.getFormat() == PulseQuestion.FORMAT.OPEN_TEXT) {
                if (isShowing) {
                    setNextButtonVisibility(false);
                } else {
                    String val = rowQ.getPulseQuestion().getOpenTextTextValue();
                    val = val.trim();
                    // Whitespace is trimmed first, so an answer of only spaces keeps Next hidden.
                    // A real answer shows Next 200 ms after the keyboard hides.
                    if (!TextUtils.isEmpty(val) && val.length() >= 1) {
                        new android.os.Handler().postDelayed(
                                new Runnable() { public void run() {
                                    setNextButtonVisibility(true);
                                }},
                                200);
                    } else {
                        setNextButtonVisibility(false);
                    }
                }
            }
        }
    }

    /**
     * Creates the pulse timer only once. Later calls only log the elapsed time, so moving between
     * questions does not restart the countdown.
     */
    private void startTimer() {
        if (mTimer == null) {
            Utils.logd(TAG, "PULSE_TIMER: starting Timer ");
            // The total time is getTimeoutSeconds() turned into ms. For example, 120 seconds gives
            // 120000, with 1000 passed as the first argument.
            mTimer = new Timer(1000, TimeUnit.SECONDS.toMillis(pulseEnrol.getTimeoutSeconds())) {
                @Override protected void onTick() {
                }

                // Timer callbacks are moved to the main thread because they tear down UI state and
                // start an activity.
                @Override protected void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is cleared before pulseFinish, so stopTimer inside it
                            // finds no timer to cancel.
                            mTimer.cancel();
                            mTimer = null;
                            pulseFinish(false);
                            // launch activity
                            Intent intent = new Intent(PulseEnrolActivity.this, DialogPulseTimedOutActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    });
                }
            };
            mTimer.start();
        } else {
            Utils.logd(TAG, "PULSE_TIMER: starting Timer - timer already created " + mTimer.getElapsedTime());
        }
    }

    /**
     * Does nothing unless a running timer exists, so calling it repeatedly is harmless.
     */
    private void pauseTimer() {
        if (mTimer != null && mTimer.isRunning()) {
            Utils.logd(TAG, "PULSE_TIMER: pausing Timer " + mTimer.getElapsedTime());
            mTimer.pause();
        }
    }

    /**
     * A missing timer is created through startTimer. An existing one that is not running is
     * resumed.
     */
    private void resumeTimer() {
        if (mTimer == null) {
            startTimer();
        } else if (!mTimer.isRunning()) {
            Utils.logd(TAG, "PULSE_TIMER: resuming Timer " + mTimer.getElapsedTime());
            mTimer.resume();
        }
    }

    /**
     * The cancelled timer stays in mTimer. startTimer therefore only logs and does not create a
     * new one afterwards.
     */
    private void stopTimer() {
        if (mTimer != null && mTimer.isRunning()) {
            Utils.logd(TAG, "PULSE_TIMER: stopping Timer " + mTimer.getElapsedTime());
            mTimer.cancel();
        }
    }

    /**
     * Any earlier open-text timer is cancelled before a new one replaces it, so only one open-text
     * countdown runs at a time.
     */
    private void startOpenTextTimer(final long timeout) {
        if (mOpenTextTimer != null) {
            mOpenTextTimer.cancel();
        }
        Utils.logd(TAG, "OPEN_TEXT: starting Timer ");
        // The timeout comes from the event in seconds. For example, 60 becomes 60000 ms. When it
        // runs out, the pulse ends the same way as the main timeout.
        mOpenTextTimer = new Timer(1000, TimeUnit.SECONDS.toMillis(timeout)) {
            @Override protected void onTick() {
            }

            @Override protected void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logd(TAG, "OPEN_TEXT: Timer timed out");
                        mOpenTextTimer.cancel();
                        mOpenTextTimer = null;
                        pulseFinish(false);
                        // launch activity
                        Intent intent = new Intent(PulseEnrolActivity.this, DialogPulseTimedOutActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
            }
        };
        mOpenTextTimer.start();
        pauseTimer(); // the pulse timer is paused while the open text timer runs
    }

    /**
     * Only a running open-text timer is stopped. When one is, the pulse timer that
     * startOpenTextTimer paused is resumed.
     */
    private void stopOpenTextTimer() {
        if (mOpenTextTimer != null && mOpenTextTimer.isRunning()) {
            Utils.logd(TAG, "OPEN_TEXT: stopping Timer " + mOpenTextTimer.getElapsedTime());
            mOpenTextTimer.cancel();
            mOpenTextTimer = null;
            // Restarts the main countdown that was paused while the open-text timer ran.
            resumeTimer();
        }
    }

    /**
     * Adds one row per reward card in sequence order, except thank cards without a message. This
     * is called only after the question rows are in place, so reward cards always come last in the
     * stack.
     */
    private void buildRewardCardsForCardStackView() {
        for (RewardCard rCard : pulseEnrol.getRewardCardsInSequence()) {
            // For example, a thank card with a message is kept, a thank card without one is
            // skipped, and a card that is not a thank card is always kept.
            boolean isInviteCard = rCard.isThankCard() && !rCard.hasMessage();
            if (!isInviteCard) {
                PulseEnrolAdapterRewardRow row = new PulseEnrolAdapterRewardRow(rCard);
                adapter.add(row);
            }
        }
    }

    /**
     * On the pre-qualifying success card, this button ("Start") switches the bar to Next and runs
     * the Next logic, which swipes to the first main question.
     */
    private OnOneOffClickListener onBottomRightClickListener = new OnOneOffClickListener() {
        @Override public void onOneClick(View v) {
            boolean isRatingProvided = false;
            PulseRating rating = null;
            PulseEnrolAdapterRow row = (PulseEnrolAdapterRow) adapter.getItem(cardStackView.getTopIndex());
            // On any other row the button is the final reward card's results action. A rating is
            // sent first if one exists, and the rating callback then fetches results.
            if (row instanceof PulseEnrolAdapterPrequalSuccessRow) {
                nextButtonLayoutState("Next");
                onNextClickListener.onOneClick(v);
            } else {
                List<RewardCard> rewardCards = pulseEnrol.getRewardCards();
                // If several reward cards carry a rating above zero, the last one found in list
                // order is sent.
                for (RewardCard rewardCard : rewardCards) {
                    PulseRating r = rewardCard.getRating();
                    if ((r != null) && (r.getValue() > 0)) {
                        isRatingProvided = true;
                        rating = r;
                    }
                }
                if (isRatingProvided) {
                    sendPulseRating(rating);
                } else {
                    getPulseResults();
                }
            }
        }
    };

    /**
     * The left button on the final reward card sends a rating if one was given. Otherwise it ends
     * the pulse and finishes the activity.
     */
    private OnOneOffClickListener onBottomLeftClickListener = new OnOneOffClickListener() {
        @Override public void onOneClick(View v) {
            PulseRating rating = null;
            boolean isRatingProvided = false;
            List<RewardCard> rewardCards = pulseEnrol.getRewardCards();

            for (RewardCard rewardCard : rewardCards) {
                PulseRating r = rewardCard.getRating();
                if ((r != null) && (r.getValue() > 0)) {
                    isRatingProvided = true;
                    rating = r;
                }
            }
            // The rating callback decides afterwards between showing results and finishing.
            if (isRatingProvided) {
                sendPulseRating(rating);
            } else {
                pulseFinish(true);
            }
        }
    };

    // used for the next button
    private OnOneOffClickListener onNextClickListener = new OnOneOffClickListener() {
        @Override public void onOneClick(View v) {
            // Next is hidden at once so a second tap cannot act on the same card. Error paths in
            // the callbacks show it again.
            setNextButtonVisibility(false);

            // The single-question branch was answered and its rows cleared, but the answers are
            // not yet sent, so the send is repeated.
            if (adapter.getCount() == 0) {
                sendPulseAnswers();
                return;
            }

            // The row type decides what Next does: intro, success and reward rows just swipe,
            // while question rows may also select a branch or send the answers.
            PulseEnrolAdapterRow row = (PulseEnrolAdapterRow) adapter.getItem(cardStackView.getTopIndex());
            if (row instanceof PulseEnrolAdapterIntroRow) {
                swipeLeft();
            } else if (row instanceof PulseEnrolAdapterPrequalSuccessRow) {
                swipeLeft();
            } else if (row instanceof PulseEnrolAdapterQuesRow){
                PulseEnrolAdapterQuesRow rowQ = (PulseEnrolAdapterQuesRow) row;
                PulseQuestion question = rowQ.getPulseQuestion();
                // Whole seconds since the card expanded. For example, 12 500 ms gives 12.
                long timeToRespond = (SystemClock.elapsedRealtime() - spentQuestionTime) / 1000;
                question.setTimeToRespond(timeToRespond);
                Utils.logd(TAG, "timeToRespond = " + (SystemClock.elapsedRealtime() - spentQuestionTime) / 1000);

                // On the last pre-qualifying question, a pass moves on to the success card. Any
                // failure sends the answers now, and the send callback then opens the
                // not-qualified screen.
                if (question.isPreQualifying()) {
                    if (pulseEnrol.isFinalPrequalQuestion(question)) {
                        if (pulseEnrol.isAllAnswersPassPrequalified()) {
                            swipeLeft();
                        } else {
                            sendPulseAnswers();
                        }
                    } else {
                        swipeLeft(); // there are still more pre-qualifying questions to go
                    }
                } else {
                    // Subscribes as the first main question is answered. This covers pulses that
                    // began with pre-qualifying questions and did not subscribe in onCreate.
                    if(question.getSequence() == 1){
                        Utils.logd(TAG, "ABLY subscribing on first question ");
                        subscribeToAbly(true);
                    }
                    // For a branching pulse, the first answer picks the branch. After that, the
                    // answers are sent on the last question of that branch.
                    if (pulseBranch.isBranch()) {
                        if (pulseBranch.getSelectedBranch() == -1) {
                            int selectedAnId = 0;
                            PulseQuestion firstQuestion = pulseEnrol.getQuestionsInSequence().get(0);
                            // Keeps the index of the last selected answer. If none is selected,
                            // index 0 is used. For example, with answers A, B and C and only B
                            // selected, index 1 is used and the branch is B's sequence.
                            for (int i = 0; i < firstQuestion.getAnswers().size(); i++) {
                                if (firstQuestion.getAnswers().get(i).isSelected()) {
                                    selectedAnId = i;
                                }
                            }
                            PulseAnswer branchAnswer = firstQuestion.getAnswers().get(selectedAnId);
                            pulseBranch.setSelectedBranch(branchAnswer.getSequence());

                            // The adapter is emptied and refilled with just the branch's questions
                            // and the reward cards. The first question is not kept, since it has
                            // already been answered.
                            adapter.clear();
                            if (pulseBranch.isMaxSequenceForBranch(pulseBranch.getSelectedBranch(), 1)) {
                                // the branch has only its first question
                                sendPulseAnswers();
                            } else {
                                for (PulseQuestion ques : pulseBranch.getPulseQsForBranchInSeqOrder(pulseBranch.getSelectedBranch()).values()) {
                                    PulseEnrolAdapterQuesRow r = new PulseEnrolAdapterQuesRow(ques);
                                    adapter.add(r);
                                }
                                buildRewardCardsForCardStackView();
                                // The stack is given the adapter again and expanded with a 300 ms
                                // delay, because the rows were replaced and not swiped.
                                cardStackView.setVisibleCount(adapter.getCount());
                                cardStackView.setAdapter(adapter);
                                fullScreenAnimate(300L);
                            }
                        } else {
                            // send answers if it is the last question in this branch
                            if (pulseBranch.isMaxSequenceForBranch(question)) {
                                sendPulseAnswers();
                            } else {
                                swipeLeft();
                            }
                        }
                    } else {
                        // Without branching, the last main question sends the answers and the
                        // other questions swipe on.
                        if (pulseEnrol.isFinalNonBranchQuestion(question)) {
                            sendPulseAnswers();
                        } else {
                            // Leaving an open-text card resumes the pulse timer and stops any
                            // open-text countdown.
                            if(rowQ.getFormat() == PulseQuestion.FORMAT.OPEN_TEXT) {
                                swipeLeft();
                                resumeTimer();
                                stopOpenTextTimer();
                            } else {
                                swipeLeft();
                            }

                        }
                    }
                }
            } else if (row instanceof PulseEnrolAdapterRewardRow) {
                // Reward cards other than the final one advance with Continue.
                swipeLeft();
            }
        }
    };

    /**
     * Sets the flag before leaving for the browser, so the onPause this causes keeps the pulse
     * running.
     */
    @Subscribe public void onOpenExternalLink(OpenExternalLinkEvent event) {
        dontKillAblyOnPause = true;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl()));
        startActivity(browserIntent);
    }

    /**
     * Only sets the flag. Playback itself is handled elsewhere, and the flag lets the pulse
     * survive the pause that playback may cause.
     */
    @Subscribe public void onPlayVideo(OnVideoPlayClickEvent event) {
        dontKillAblyOnPause = true;
    }

    /**
     * Lets cards pause the pulse countdown. It is resumed by the next resumeTimer call, for
     * example in onResume or when an open-text timer stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseTimer(PausePulseTimerEvent event) {
        pauseTimer();
    }

    /**
     * Ends the pulse and finishes the activity when another component posts a dismiss.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pulseDismissEvent(PulseDismissEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pulseFinish(true);
            }
        });
    }

    /**
     * Question cards post this event to start or stop the open-text countdown. Starting it also
     * pauses the pulse timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openTextTimerChange(final OpenTextTimerEvent openTextTimerEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.logd(TAG, "openTextTimerChange " + openTextTimerEvent.isShouldStart());
                if (openTextTimerEvent.isShouldStart()) {
                    startOpenTextTimer(openTextTimerEvent.getTimeout());
                } else {
                    stopOpenTextTimer();
                }
            }
        });
    }

    /**
     * Starts the completed dialog activity and then tears down without finishing, so this activity
     * stays underneath it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseClosed(PulseClosedEvent event){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // launch activity
                Intent intent = new Intent(PulseEnrolActivity.this, DialogQueuedCompletedActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        // With the subscriber on the main thread, the Runnable above has already run, so the
        // dialog activity is started before the teardown.
        pulseFinish(false);
    }

    /**
     * A single back press only shows a hint. A second one within 2000 ms runs the normal back
     * handling and ends the pulse.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            pulseFinish(true);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exit_hint, Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so a later press starts the two-press check again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * true enrols the pulse with the application and false unsubscribes from it. pulseFinish
     * always calls it with false.
     */
    private void subscribeToAbly(final boolean subscribe) {
        if (subscribe) {
            ((OnePulseApp) getApplication()).enrolPulse(pulseEnrol);
        } else {
            app().unsubscribeFromPulse();
        }
    }

    /**
     * Teardown shared by timeouts, exits and answer sending. Both timers stop, the subscription
     * ends and the bottom bar goes back to its hidden Next state. The activity is finished, and
     * cached images are deleted, only when finishActivity is true.
     */
    void pulseFinish(boolean finishActivity) {
        stopOpenTextTimer();
        stopTimer();
        // Unsubscribing happens even when the activity stays open, for example before the answers
        // are sent or while a timed-out dialog is shown.
        subscribeToAbly(false);
        setNextButtonVisibility(false);
        nextButtonLayoutState("Next");
        // The image cache is cleared only when the activity closes, because the cards may still
        // need the images while it stays open.
        if (finishActivity) {
            // delete cached images
            ImageUtils.getCache().deleteAllResults();
            finish();
        }
    }

    /**
     * ------------------------------------------------------------
     * API Communication
     * ------------------------------------------------------------
     */
    okhttp3.Callback callbackSendAnswers = new okhttp3.Callback() {
        // A failed send shows the error and then shows Next again, so the user can retry from the
        // same card.
        @Override
        public void onFailure(Call call, final IOException e) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), false);
                    setNextButtonVisibility(true);
                }
            });
        }

        @Override
        public void onResponse(Call call, final okhttp3.Response response) throws IOException {
            try {
                // The body is read once before branching, so the error text is still available to
                // apiResponseErrorHandling.
                String responseStr = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // Qualified users move to the reward cards and a completion is logged.
                            // Anyone who failed pre-qualifying is sent to the not-qualified
                            // screen, and this activity finishes.
                            if (pulseEnrol.isAllAnswersPassPrequalified()) {
                                // In a single-question branch the adapter was cleared before the
                                // send, so the reward cards are added to the empty adapter now.
                                // Otherwise the answered question is swiped away to show the
                                // reward cards after it.
                                if (pulseBranch.isMaxSequenceForBranch(pulseBranch.getSelectedBranch(), 1)) {
                                    buildRewardCardsForCardStackView();
                                    cardStackView.setVisibleCount(adapter.getCount());
                                    cardStackView.setAdapter(adapter);
                                    fullScreenAnimate(300);
                                } else {
                                    swipeLeft();
                                }

                                HashMap<String,String> params = new HashMap<>();
                                params.put("pulse_title",pulseEnrol.getPulseTitle());
                                params.put("pulse_id", pulseEnrol.getPulseFeedItem().getPulseId());
                                // The literal string "null" marks a missing client id, and the key
                                // is then left out.
                                if(!pulseEnrol.getPulseFeedItem().getClientId().equals("null")){
                                    params.put("client_id",pulseEnrol.getPulseFeedItem().getClientId());
                                }
                                // The Firebase event name depends on whether the pulse is
                                // rewarded, and the shared params then get "paid" or "free" for
                                // the general completion event.
                                if(pulseEnrol.getPulseFeedItem().isRewarded()){
                                    AnalyticManager.logFirebaseEvent("PULSE_COMPLETED_PAID",params);
                                    params.put("paid_pulse","paid");
                                } else {
                                    AnalyticManager.logFirebaseEvent("PULSE_COMPLETED_FREE",params);
                                    params.put("paid_pulse","free");
                                }
                                AnalyticManager.logEvent("PULSE_COMPLETED",params);

                            } else {
                                // Request code 100 is the same code used by every dialog activity
                                // started here.
                                Intent intent = new Intent(PulseEnrolActivity.this, PulseNotQualActivity.class);
                                startActivityForResult(intent, 100);
                                pulseFinish(true);
                            }

                        }
                    });
                } else {
                    // Turns the error body into a title, message and button label for the dialog.
                    final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(responseStr, getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissProgressDialog();
                            showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), false);
                            setNextButtonVisibility(true);
                        }
                    });
                }
            } catch (final Throwable e) {
                // Any exception or error while handling the response is recorded and reported, and
                // the dialog then lets the user try again.
                e.printStackTrace();
                String hookMessage = String.format("PulseEnrolActivity sendRating response error:%s", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable(hookMessage));
                app().onePulseApiClient().hook(hookMessage);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), false);
                        setNextButtonVisibility(true);
                    }
                });
            }
        }
    };

    /**
     * The progress dialog is shown first, then the teardown runs without finishing, stopping the
     * timers and subscription before the request is made. The callback later decides between the
     * reward cards and the not-qualified screen.
     */
    void sendPulseAnswers() {
        showProgressDialog();
        pulseFinish(false);
        try {
            // The answers are serialised together with the branch state, so the chosen branch's
            // answers go into the request.
            String pulseAnswersStr = PulseRespondJsonSerialiser.serialize(pulseEnrol, pulseBranch);
            app().onePulseApiClient().sendPulseAnswers(TAG, pulseEnrol, pulseAnswersStr, callbackSendAnswers);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
            showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), false);
        }
    }

    /**
     * Rating errors pass true as willFinish, unlike the answer send, which passes false.
     */
    okhttp3.Callback callbackSendRating = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, final IOException e) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), true);
                }
            });
        }

        @Override
        public void onResponse(Call call, final okhttp3.Response response) throws IOException {
            try {
                String responseStr = response.body().string();
                // An unsuccessful status shows the server's error and returns early, skipping the
                // results or finish step.
                if (!response.isSuccessful()) {
                    final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(responseStr, getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissProgressDialog();
                            showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), true);
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The same condition that chose the "FinalRewardResults" bar decides
                        // whether results are fetched after rating or the pulse just finishes.
                        if (pulseEnrol.getPulseFeedItem().isResultShareable() && shouldShowResultsOption()) {
                            getPulseResults();
                        } else {
                            pulseFinish(true);
                        }
                    }
                });
            } catch (final Throwable e) {
                e.printStackTrace();
                String hookMessage = String.format("PulseEnrolActivity sendRating response error:%s", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable(hookMessage));
                app().onePulseApiClient().hook(hookMessage);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), true);
                    }
                });
            }
        }
    };

    /**
     * The progress dialog stays up until one of callbackSendRating's paths dismisses it.
     */
    void sendPulseRating(PulseRating rating) {
        showProgressDialog();
        app().onePulseApiClient().sendPulseRating(TAG, rating, callbackSendRating);
    }

    /**
     * On success the body is parsed into PulseResult items and handed to PulseResultsActivity, and
     * this activity then finishes.
     */
    okhttp3.Callback callbackGetResults = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, final IOException e) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), true);
                }
            });
        }

        @Override
        public void onResponse(Call call, final okhttp3.Response response) throws IOException {
            try {
                // Declared final so the main-thread Runnable can parse it after this callback
                // returns.
                final String responseStr = response.body().string();
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissProgressDialog();

                            try {
                                // A parse failure shows an error with willFinish false and leaves
                                // this activity open.
                                JSONObject jobj = new JSONObject(responseStr);
                                ArrayList<PulseResult> results = OnePulseApi.parseItemsList(jobj, PulseResult.class);
                                startActivity(PulseResultsActivity.createIntent(PulseEnrolActivity.this, pulseEnrol.getPulseFeedItem().getTitle(), results));
                                pulseFinish(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), false);
                            }
                        }
                    });
                } else {
                    final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(responseStr, getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissProgressDialog();

                            showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), true);
                        }
                    });
                }
            } catch (final Throwable e) {
                e.printStackTrace();
                String hookMessage = String.format("PulseEnrolActivity getResults response error:%s", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable(hookMessage));
                app().onePulseApiClient().hook(hookMessage);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.error), e.getMessage(), getString(R.string.ok), true);
                    }
                });
            }
        }
    };

    /**
     * Results are requested with the pulse's questions data token. The analytics event is logged
     * as soon as the request is made, before any response arrives.
     */
    void getPulseResults() {
        showProgressDialog();
        app().onePulseApiClient().getPulseResults(TAG, pulseEnrol.getQuestionsDataToken(), callbackGetResults);
        HashMap<String,String> params = new HashMap<>();
        params.put("pulse_title",pulseEnrol.getPulseTitle());
        // Boolean.toString gives "true" or "false" here, while the completion event uses "paid" or
        // "free".
        params.put("paid_pulse",Boolean.toString(pulseEnrol.getPulseFeedItem().isRewarded()));
        AnalyticManager.logEvent("USER_PULSE_RESULTS",params);
    }

    /**
     * Uses the "progress" tag to avoid stacking dialogs. Fragment commits allow state loss so the
     * dialog can be shown even after state is saved, and exceptions are logged and ignored.
     */
    private void showProgressDialog() {
        try {
            // An existing fragment under this tag means a dialog is already showing, so nothing
            // more is done.
            if(getFragmentManager().findFragmentByTag("progress") != null) { return; } // already showing

            if(progress == null) {
                progress = ProgressDialogFragment.newInstance();
                progress.setCancelable(false);
            } else {
                // The kept fragment is first removed from the fragment manager before it is added
                // again.
                getFragmentManager().beginTransaction().remove(progress).commitAllowingStateLoss();
            }
            if(!progress.isAdded()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(progress, "progress");
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Utils.logd(TAG, "showProgressDialog Exception!!!!!");
        }
    }

    /**
     * Only a fragment that is added and not detached is removed. Otherwise the call does nothing,
     * so the callbacks can call it on every path.
     */
    private void dismissProgressDialog() {
        if(progress != null && progress.isAdded() && !progress.isDetached() ) {
            Utils.logd(TAG, "dismissProgressDialog");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(progress);
            ft.commitAllowingStateLoss();
            // Runs the removal straight away instead of waiting for the queue, so the fragment is
            // gone before the error dialog or next screen appears.
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * A null title falls back to the generic error string. The dialog cannot be cancelled and is
     * not shown while the activity is finishing.
     */
    private void showErrorDialog(String title, String message, String cta, boolean willFinish) {
        if (title == null) {
            title = getString(R.string.error);
        }
        AppCompatDialog d = DialogHelper.createErrorDialog(title, message, cta, willFinish, this);
        d.setCancelable(false);
        if(!isFinishing()) {
            d.show();
        }
    }

    /**
     * Builds the launch Intent with the same extra keys that onCreate reads. Fields not set stay
     * false and null.
     */
    public static class PulseIntentBuilder {
        boolean showPrequalifying;
        PulseEnrol enrol;

        public PulseIntentBuilder setShowPrequalifying(boolean showPrequalifying) {
            this.showPrequalifying = showPrequalifying;
            return this;
        }

        public PulseIntentBuilder setEnrol(PulseEnrol enrol) {
            this.enrol = enrol;
            return this;
        }

        /**
         * The enrol is put under "pulse_enrol". A null enrol still leaves the key in the extras,
         * so onCreate's hasExtra check passes.
         */
        public Intent build(Context context) {
            Intent intent = new Intent(context, PulseEnrolActivity.class);
            intent.putExtra("pulse_enrol", enrol);
            intent.putExtra(SHOW_PREQUALIFYING, showPrequalifying);
            return intent;
        }
    }

}
