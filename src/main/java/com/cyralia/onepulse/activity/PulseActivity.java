/*
 * Runs a stacked-card survey screen. It builds a vertical pager of question, reward, wait, intro
 * and demographic cards from the enrolment passed in the launching intent, with an empty page at
 * each end. The card added last sits at the highest index and is shown first, and every advance
 * moves to a lower index. After each page change settles, the card just left is removed from the
 * adapter and a timed fake drag pulls the new card into place. One touchDisabled flag blocks
 * touches during these moves and also gates that drag. Answers are written back into the enrolment
 * and sent once through the API, while enrolment status events, a countdown timer and EventBus
 * messages can end the session.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.PulseFragmentsAdapter;
import com.cyralia.onepulse.adapter.holder.PulseOpenTextHolder;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.AdjustScrollEvent;
import com.cyralia.onepulse.events.AllowScrollDownCard;
import com.cyralia.onepulse.events.ClosePulseEvent;
import com.cyralia.onepulse.events.ContentCompletelyVisibleEvent;
import com.cyralia.onepulse.events.OnFirstCardShowedEvent;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.events.PausePulseTimerEvent;
import com.cyralia.onepulse.events.PulseClosedEvent;
import com.cyralia.onepulse.events.PulseDismissEvent;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.fragment.BasePulseFragment;
import com.cyralia.onepulse.fragment.BasePulseNonLockedScrollFragment;
import com.cyralia.onepulse.fragment.BaseRewardFragment;
import com.cyralia.onepulse.fragment.DemographicPulseFragment;
import com.cyralia.onepulse.fragment.EmptyFragment;
import com.cyralia.onepulse.fragment.PulseCompletionFragment;
import com.cyralia.onepulse.fragment.PulseFragment;
import com.cyralia.onepulse.fragment.PulseIntroFragment;
import com.cyralia.onepulse.fragment.PulsePointsFragment;
import com.cyralia.onepulse.fragment.PulseWaitFragment;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PulseRating;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.model.helper.PulseBranch;
import com.cyralia.onepulse.model.helper.PulseRespondJsonSerialiser;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.TimeMeasure;
import com.cyralia.onepulse.utils.Timer;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.OnOneOffClickListener;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;
import com.cyralia.onepulse.view.stackview.OrientedViewPager;
import com.cyralia.onepulse.view.stackview.ScalePageTransformer;
import com.cyralia.onepulse.view.stackview.StackViewPager;
import com.cyralia.onepulse.view.stackview.ValueInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Also acts as the container PulsePointsFragment talks to: setRating keeps the user's rating for
 * the results button, and the level-up card, which never gets a page of its own, is handed out
 * through hasLevelUp and getLevelUpCard.
 */
public class PulseActivity extends BaseActivity implements PulsePointsFragment.RatingContainer, PulsePointsFragment.LevelUpContainer {
    public static final String SHOW_INTRO = "show_intro";
    public static final String SHOW_PREQUALIFYING = "show_prequalifying";

    /**
     * These four scale values are passed to ScalePageTransformer. OVERLAP_FACTOR also sizes the
     * outgoing card in performTransitionToItem, and CURRENT_PAGE_SCALE is the zero point of
     * transformMargin.
     */
    public static final float CURRENT_PAGE_SCALE = 0.9f;
    public static final int NUMBER_OF_STACKED = 2;
    public static final float TOP_STACKED_SCALE = 0.78f;
    public static final float OVERLAP_FACTOR = 0.8f;
    /**
     * FAKE_DRAG, WRONG_ANIM, DUMMY_CONTENT and BOUNCE serve as log tags in this class.
     */
    public static final String FAKE_DRAG = "FAKE_DRAG";
    public static final String WRONG_ANIM = "WRONG_ANIM";
    public static final String DUMMY_CONTENT = "DUMMY_CONTENT";
    public static final String PREVENT_SCROLL = "PREVENT_SCROLL";
    public static final String BOUNCE = "bounce";

    /**
     * One-shot guard for doFakeDrag; onPageSelected re-arms it, so at most one fake drag starts
     * per selected page.
     */
    public boolean canFakeDrug = true;
    /**
     * One-shot guard for doFakeDragFirst; nothing in this class sets it back to true.
     */
    public boolean firstItem = true;
    @BindView(R.id.pulse_stack_view)
    public StackViewPager mViewPager;
    /**
     * While true, dispatchTouchEvent swallows every touch. fakeDrag's ticks also only advance
     * while it is true. Click handlers and transitions set it; idle scroll state, page selection,
     * pause, resume and API errors clear it.
     */
    boolean touchDisabled = false;
    @BindView(R.id.pulse_title)
    TextView titleView;
    @BindView(R.id.pulse_bottom_layout)
    View bottomLayout;
    @BindView(R.id.pulse_next)
    TextView nextView;
    @BindDimen(R.dimen.pulse_title_margin_top)
    int pulseMarginTop;
    @BindView(R.id.pulse_leave)
    View leaveView;
    @BindView(R.id.leave_arrow)
    View leave_arrow;
    @BindView(R.id.pulse_see_result_arrow)
    View resultsArrow;

    @BindView(R.id.pulse_leave_text)
    TextView leaveText;

    @BindView(R.id.pulse_next_layout)
    View nextLayout;

    @BindView(R.id.pulse_error_card)
    View errorCard;

    @BindView(R.id.pulse_start)
    View pulse_start;

    /**
     * Every API call in this class uses this listener through getDefaultErrorListener. After the
     * base error handling it re-enables touch, because the click handlers that start requests
     * disable it first.
     */
    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorDefaultActions(error);
            touchDisabled = false;
        }
    };
    /**
     * Session countdown, created only when the intent carries an enrolment. The timeout handler
     * sets it to null, which is why every use is null-checked.
     */
    private Timer mTimer;
    /**
     * Index of the first card shown: the second-to-last entry of the fragment list, just under the
     * trailing empty page.
     */
    private int startingPositionViewPager;
    private ScalePageTransformer scalePageTransformer;
    private PulseEnrol pulseEnrol;
    private long spentQuestionTime;
    private Fragment currentCardFragment;
    private boolean waitForPulseAnswer;
    /**
     * Computed once in onCreate and used only by branch navigation in getNextItemPos.
     */
    private int idxFirstPulseFragment;
    /**
     * Index of the first non-question card below the question block; branching jumps here when a
     * branch runs out of questions.
     */
    private int idxFirstNonPulseFragment;
    private PulseBranch pulseBranch;
    private RewardCard levelUpCard;
    private boolean isFirstCardShown;
    private ValueInterpolator titleAlphaInterpolator;
    /**
     * Stays 0 until the first onPageScrolled call measures the title, so a SETTLING state seen
     * before any scroll hides the title without moving it.
     */
    private int maxTitleOffsetY;
    /**
     * Written by onPageSelected and consumed by removeItem, so a card is removed only once per
     * page change even if the pager reaches idle several times.
     */
    private volatile boolean disableRotateBehaviorDelayed = false;
    /**
     * Set after the first successful answer submission; respondToPulse then skips the network call
     * and only navigates.
     */
    private boolean isPulseAnswerSent;
    /**
     * Marks that this instance holds the pulse subscription. onPause and onDestroy unsubscribe
     * only when it is set.
     */
    private boolean shouldUnSubscribe = false;
    private PulseRating rating;
    /**
     * Last positionOffset seen while the transformer prevents stop updates. The value 1000 is a
     * sentinel above any real offset (0 to 1), so the next comparison fails and the field just
     * gets refreshed.
     */
    private float positionOffsetOld;
    private boolean isKeyboardShown;
    /**
     * Set by onAllowScrollDown while a card returns to its default position. It suppresses normal
     * handling of scroll-state changes until the pager settles or the card reaches full scale.
     */
    private boolean restoringCardDefState;
    /**
     * Set by onErrorReceived. The next Next click then retries respondToPulse instead of
     * advancing.
     */
    private boolean isFailedToRespond;
    private PulseFragmentsAdapter mPageAdapter;
    private boolean showPrequalifying;
    /**
     * Saved as "RECREATED" so the recreate() forced in onRestoreInstanceState happens only once.
     */
    private boolean isRecreating;

    /**
     * Keeps the title in step with the drag, hands scroll-state changes to the card views, and
     * triggers removal of the previous card once the pager is idle.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Utils.logd(FAKE_DRAG, "onPageScrolled. positionOffset " + positionOffset
                    + ", positionOffsetPixels " + positionOffsetPixels
                    + ", positionOffsetOld " + positionOffsetOld
                    + ", isPreventStopUpdate " + scalePageTransformer.isPreventStopUpdate());

            // The title's measured height serves both as the interpolator's range and as the upper
            // bound of the zone where the title follows the finger.
            final int height = titleView.getMeasuredHeight();
            // Created on the first scroll, since the measured height is 0 before layout. Example:
            // height 120 and margin 40 give maxTitleOffsetY = (-120 + 40) / 2 = -40, using integer
            // division.
            if (titleAlphaInterpolator == null) {
                titleAlphaInterpolator = new ValueInterpolator(0f, height, 1f, 0f);
                maxTitleOffsetY = (-height + pulseMarginTop) / 2;
            }
            // Restores the title when the page is nearly through (offset at least 0.9) or back at
            // rest (offset 0). The alpha check avoids restarting the animation on every frame.
            if (positionOffset >= 0.9 && titleView.getAlpha() != 1) {
                titleView.animate().translationY(0).alpha(1);
            }
            if (positionOffset == 0 && titleView.getAlpha() != 1) {
                titleView.animate().translationY(0).alpha(1);
            }

            // Runs only while the transformer holds card updates, that is, between
            // onAllowScrollDown and the card reaching full scale again.
            if (scalePageTransformer.isPreventStopUpdate()) {
                // && binds tighter than ||. The method returns for a question card whose list
                // cannot scroll, or for any BasePulseNonLockedScrollFragment, and this also skips
                // the manual title drag below.
                if (currentCardFragment instanceof PulseFragment && !((PulseFragment) currentCardFragment).isListCouldScroll() || currentCardFragment instanceof BasePulseNonLockedScrollFragment) {
                    return;
                }
                // An offset growing while the card is already at full scale ends the restore
                // phase. Updates stop, the scroll lock is released, paging is disabled, and the
                // sentinel is stored.
                if (positionOffsetOld < positionOffset && scalePageTransformer.getCurrentScale() == 1f) {

                    restoringCardDefState = false;
                    scalePageTransformer.stopUpdateWithHold(false);
                    scalePageTransformer.setStopUpdate(true);
                    mViewPager.setLockScroll(false);
                    mViewPager.setScrollable(false);
                    positionOffsetOld = 1000;
                    return;
                } else {
                    positionOffsetOld = positionOffset;
                }

            }

            // While settling, the title is left to the SETTLING case in onPageScrollStateChanged.
            if (mViewPager.getScrollState() == ViewPager.SCROLL_STATE_SETTLING) {
                return;
            }
            // The title follows the drag only between the top margin and its own height. Example:
            // margin 40 and 80 px give translation (-80 + 40) / 2 = -20, and alpha is the
            // interpolator's value at 80.
            if (positionOffsetPixels < height && positionOffsetPixels > pulseMarginTop) {
                titleView.setTranslationY((-positionOffsetPixels + pulseMarginTop) / 2);
                titleView.setAlpha(titleAlphaInterpolator.map(positionOffsetPixels));

            }
        }

        @Override
        public void onPageSelected(int position) {
            TimeMeasure.end("startActivity");
            TimeMeasure.end("all");
            // Re-arms doFakeDrag for the newly selected page.
            canFakeDrug = true;

            Utils.logd(FAKE_DRAG, "onPageSelected, pos " + position);

            touchDisabled = false;
            Utils.logd(FAKE_DRAG, "onPageSelected setting disableRotateBehaviorDelayed to true");
            // Arms removeItem for the next IDLE state.
            disableRotateBehaviorDelayed = true;
            // Every "current card" check in this class reads this field, taken from the adapter at
            // the new index.
            currentCardFragment = mPageAdapter.getItem(mViewPager.getCurrentItem());

            // Removes the placeholder content again 3 s after selection, on a Handler bound to the
            // main thread's looper. removeItem also does this when the pager goes idle.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeDummy();
                }
            }, 3000);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            boolean isIdle = state == ViewPager.SCROLL_STATE_IDLE;

            //default listener should be called in any case first
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View child = mViewPager.getChildAt(i);
                View cardView = child.findViewById(R.id.pulse_card_view);
                if (cardView instanceof StackViewPager.OnScrollStateChangeListener) {
                    ((StackViewPager.OnScrollStateChangeListener) cardView).onScrollStateChanged(state);

                }
            }

            // During a restore only the forwarding above happens. The first SETTLING state ends
            // the restore and unlocks scrolling.
            if (restoringCardDefState) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    restoringCardDefState = false;
                    mViewPager.setLockScroll(false);

                }
                return;
            }

            // The comment field of a question card can be edited only while the pager is idle.
            setEnabledCommentField(isIdle);

            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    Utils.logd(FAKE_DRAG, "onPageScrollStateChanged SCROLL_STATE_DRAGGING");
                    if (mViewPager.isLockScrollWhileSettle()) {
                        mViewPager.setScrollable(false);
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    Utils.logd(FAKE_DRAG, "onPageScrollStateChanged SCROLL_STATE_SETTLING");
                    if (mViewPager.isLockScrollWhileSettle()) {
                        mViewPager.setScrollable(false);
                    }

                    // If the pager will lock at idle, the title is hidden at its top offset right
                    // away; otherwise it animates back into view.
                    if (mViewPager.isLockScrollWhenIdle()) {
                        titleView.setAlpha(0);
                        titleView.setTranslationY(maxTitleOffsetY);
                    } else {
                        titleView.animate().translationY(0).alpha(1);
                    }
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    Utils.logd(FAKE_DRAG, "onPageScrollStateChanged SCROLL_STATE_IDLE");

                    // Idle ends a transition: touch comes back, the settle lock is dropped, and
                    // paging stays off if the pager locks when idle.
                    touchDisabled = false;

                    if (mViewPager.isLockScrollWhileSettle()) {
                        mViewPager.setLockScrollWhileSettle(false);
                    }
                    if (mViewPager.isLockScrollWhenIdle()) {
                        mViewPager.setScrollable(false);
                    } else {
                        mViewPager.setScrollable(true);
                    }
                    // Removes the card that was just left, if a new page was selected since the
                    // last removal.
                    removeItem();
                    break;
            }
        }
    };
    /**
     * Scans from the current index down to 1 (index 0 is the leading empty page) for a question on
     * the selected branch whose sequence equals the branch's next sequence. The current index
     * itself is included. Returns -1 when no such question exists.
     */
    private int getIdxNextItemForBranch(int curItemIdx, PulseQuestion question) {
        int nextSequenceForBranch = pulseBranch.getNextSequenceForBranch(question);
        for (int i = curItemIdx; i > 0; i--) {
            Fragment item = mPageAdapter.getItem(i);
            if (item instanceof PulseFragment) {
                PulseQuestion currentQuestion = (PulseQuestion) item.getArguments().getParcelable("QUESTION");
                if (currentQuestion.getSequence() == nextSequenceForBranch && currentQuestion.getBranch() == pulseBranch.getSelectedBranch()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setRating(PulseRating rating) {
        this.rating = rating;
    }

    @Override
    public boolean hasLevelUp() {
        return levelUpCard != null;
    }

    @Override
    public RewardCard getLevelUpCard() {
        return levelUpCard;
    }

    /**
     * Video play events get no handling here.
     */
    @Override
    public void onPlayVideo(OnVideoPlayClickEvent event) {
    }

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the whole card list before the pager is created. Index 0 is always an
        // EmptyFragment, and the first card shown is the one added last before the trailing empty
        // page.
        super.onCreate(savedInstanceState);
        setCurrentScreenEvent("PULSE_CRASH");
        TAG = PulseActivity.class.getSimpleName();

        setContentView(R.layout.activity_pulse);
        ButterKnife.bind(this);

        // The transformer stacks NUMBER_OF_STACKED cards behind the current one. It must exist
        // before onPageScrolled can fire, since that callback reads it directly.
        scalePageTransformer = new ScalePageTransformer(
                this,
                NUMBER_OF_STACKED,
                CURRENT_PAGE_SCALE,
                TOP_STACKED_SCALE,
                OVERLAP_FACTOR
        );

        scalePageTransformer.setEnableBlur(false);

        List<Fragment> fragments = new ArrayList<>();
        // Counts the stacked cards to choose the top padding in getPaddingForStack.
        int numberOfStacked = 0;
        fragments.add(EmptyFragment.newInstance());

        // Postpones the enter transition and releases it after 700 ms whatever the cards are
        // doing.
        supportPostponeEnterTransition();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                supportStartPostponedEnterTransition();
            }
        }, 700);
        // Everything below depends on the pulse_enrol extra. Without it the pager holds only the
        // two empty pages.
        if (getIntent() != null && getIntent().hasExtra("pulse_enrol")) {
            nextLayout.setVisibility(View.VISIBLE);
            pulseEnrol = getIntent().getParcelableExtra("pulse_enrol");
            pulseBranch = new PulseBranch(pulseEnrol);
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("pulse_title", pulseEnrol.getPulseTitle());
            if (pulseEnrol.getPulseFeedItem().getPulseId() != null) {
                parameters.put("pulse_id", pulseEnrol.getPulseFeedItem().getPulseId());
            }
            // The client id is compared with the literal text "null" and left out of the analytics
            // when it matches.
            if (!pulseEnrol.getPulseFeedItem().getClientId().equals("null")) {
                parameters.put("client_id", pulseEnrol.getPulseFeedItem().getClientId());
            }
            AnalyticManager.logEvent("PULSE_OPENED",
                    parameters);
            AnalyticManager.logEvent("PULSE_STARTED",
                    parameters);

            List<PulseQuestion> questions;
            // Pre-qualifying runs take the pre-qualifying questions and never log PULSE_COMPLETED.
            // The main flow sets waitForPulseAnswer so the first successful submission logs it.
            showPrequalifying = getIntent().getBooleanExtra(SHOW_PREQUALIFYING, false);
            if (showPrequalifying) {
                questions = pulseEnrol.getPreQualifyingQuestions();
                waitForPulseAnswer = false;
            } else {
                questions = pulseEnrol.getQuestions();
                waitForPulseAnswer = true;
            }
            final List<RewardCard> rewardCards = pulseEnrol.getRewardCards();

            // The total length comes from the enrolment timeout in seconds, for example 90 s gives
            // 90,000 ms.
            mTimer = new Timer(1000L,
                    TimeUnit.SECONDS.toMillis(pulseEnrol.getTimeoutSeconds())) {

                @Override
                protected void onFinish() {
                    // On timeout the UI work is posted to the main thread. It stops the open-text
                    // timer, cancels and drops the timer, unsubscribes, and opens the timed-out
                    // dialog with request code 100.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            stopOpenTextTimerIfRunning();
                            mTimer.cancel();
                            mTimer = null;
                            shouldUnSubscribe = true;
                            app().unsubscribeFromPulse();
                            Intent intent = new Intent(PulseActivity.this, DialogPulseTimedOutActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    });
                }

                @Override
                protected void onTick() {
                }
            };

            boolean shouldShowIntro = false;

            if (pulseEnrol.getPulseFeedItem() != null) {
                shouldShowIntro = pulseEnrol.getPulseFeedItem().isIntroduced();
            }

            // Queued enrolment: the wait card sits on top (index 2) above a completion card. The
            // start button stays disabled until an "enroled" status event arrives, and a click
            // goes to startClickListener.
            if (pulseEnrol.getQueueStatus().equals("queued")) {
                fragments.add(PulseCompletionFragment.newInstance(0));
                fragments.add(PulseWaitFragment.newInstance(pulseEnrol));
                if (getApplication() instanceof OnePulseApp) {
                    OnePulseApp onePulseApp = (OnePulseApp) getApplication();
                    onePulseApp.enrolPulse(pulseEnrol);
                    Utils.logd(TAG, "Old Enrol Pulse call");
                }
                enableBottomButtons();
                disableStartButton();
                scalePageTransformer.setEnableBlur(false);
                scalePageTransformer.setAboveStackSpace(
                        getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding_wait));
                nextLayout.setOnClickListener(startClickListener);
            } else {
                // Pre-qualifying runs do not enrol. An ENROL extra of false means a previous
                // instance already enrolled, so enrolPulse is skipped; without the extra,
                // enrolment always happens.
                if (getApplication() instanceof OnePulseApp && !showPrequalifying) {
                    Utils.logd(TAG, "Old Enrol Pulse call 2");
                    OnePulseApp onePulseApp = (OnePulseApp) getApplication();
                    if (getIntent().hasExtra("ENROL")) {
                        Boolean resend = getIntent().getBooleanExtra("ENROL", true);
                        if (resend) {
                            onePulseApp.enrolPulse(pulseEnrol);
                        } else {
                            Utils.logd(TAG, "Start button clicked - coming from queued state so don't want to re-enrol to Ably presence (already enrolled)");
                        }
                    } else {
                        onePulseApp.enrolPulse(pulseEnrol);
                    }
                    // Only an instance that enrolled here is marked to unsubscribe on pause or
                    // destroy.
                    shouldUnSubscribe = true;
                }
                numberOfStacked += questions.size();

                // Reward cards exist only in the main flow. All of them are counted, including
                // those skipped or withheld below.
                if (!showPrequalifying && rewardCards != null && !rewardCards.isEmpty()) {
                    numberOfStacked += rewardCards.size();

                    for (RewardCard rewardCard : rewardCards) {
                        // A thank-you card without a message gets no page. A level-up card is kept
                        // in levelUpCard for PulsePointsFragment instead of getting its own page.
                        boolean skipCard = rewardCard.isThankCard() && !rewardCard.hasMessage();
                        boolean isLevelUpCard = rewardCard.isLevelUpCard();

                        if (!(skipCard || isLevelUpCard)) {
                            fragments.add(BaseRewardFragment.newInstance(rewardCard));
                        } else {
                            if (isLevelUpCard) {
                                levelUpCard = rewardCard;
                            }
                        }
                    }
                }

                // The demographic card sits below the pre-qualifying questions and shows after the
                // last one. It adds two to the stack count.
                if (showPrequalifying) {
                    fragments.add(DemographicPulseFragment.newInstance(questions.size(), pulseEnrol.getPulseFeedItem()));
                    numberOfStacked += 2;
                }
                for (int i = 0; i < questions.size(); i++) {
                    // Pre-qualifying questions are added in reverse, so question 0 ends up at the
                    // highest index and shows first. Main-flow questions are added in list order.
                    fragments.add(PulseFragment.newInstance(i, questions.get(showPrequalifying ? questions.size() - 1 - i : i)));
                    // The last iteration is the top question, the first one shown. Its showNext
                    // flag sets the bottom bar unless the intro card covers the questions.
                    if (i == questions.size() - 1) {
                        PulseQuestion question = questions.get(showPrequalifying ? 0 : i);

                        if (showPrequalifying || shouldShowIntro == false) {
                            if (!question.showNext()) {
                                // Moving the bar down by the button's height hides it; 0 shows it.
                                bottomLayout.setTranslationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
                            } else {
                                bottomLayout.setTranslationY(0);
                            }
                        }

                        // The countdown starts only in the main flow, and only when the top
                        // question's sequence is above 0.
                        if (!showPrequalifying && question.getSequence() > 0 && mTimer != null) {
                            mTimer.start();
                        }
                    }
                }
                // The intro goes on top of everything. A video or page link hides the bottom bar
                // at first.
                if (shouldShowIntro && !showPrequalifying) {
                    // have video or webview
                    if (pulseEnrol.getPulseFeedItem() != null && (pulseEnrol.getPulseFeedItem().getLinkType().equals("video") || pulseEnrol.getPulseFeedItem().getLinkType().equals("page")))
                        bottomLayout.setTranslationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
                    fragments.add(PulseIntroFragment.newInstance(pulseEnrol));
                    ++numberOfStacked;
                }
                nextLayout.setOnClickListener(onNextClickListener);
                // Starts the clock for the first question's time to respond.
                spentQuestionTime = SystemClock.elapsedRealtime();
            }
            titleView.setText(pulseEnrol.getPulseTitle());
        }

        fragments.add(EmptyFragment.newInstance());

        // Example: Empty, Reward, Question, Question, Intro, Empty gives size 6 and a start index
        // of 4, the intro.
        startingPositionViewPager = fragments.size() - 2;
        // The cast requires the top card to extend BasePulseFragment.
        BasePulseFragment f = (BasePulseFragment) fragments.get(startingPositionViewPager);
        Log.d(DUMMY_CONTENT, "f.showDummyContent(false) " + f.toString());
        f.showDummyContent(false, false);
        mPageAdapter =
                new PulseFragmentsAdapter(getFragmentManager(), fragments);

        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
        // Keeps three pages on each side attached, which findFragment, getView and the position
        // tags rely on for nearby cards.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(onPageChangeListener);

        // In the queued branch numberOfStacked stays 0, so this sets the padding for one card or
        // fewer.
        scalePageTransformer.setAboveStackSpace(getPaddingForStack(numberOfStacked));
        mViewPager.setPageTransformer(false, scalePageTransformer);
        // Locks the pager on its current card. performTransitionToItem unlocks it for one move and
        // removeItem locks it again.
        mViewPager.setLockCurrentPosition(true);
        mViewPager.setCurrentItem(startingPositionViewPager, false);
        // Tags the current card and the two below it with stack positions 1 to 3.
        initTransformerPositions();

        // The removed card is always the one above the current index, so these lower indices still
        // point at the same cards later.
        idxFirstPulseFragment = findIdxFirstPulseFragment();
        idxFirstNonPulseFragment = findIdxFirstNonPulseFragmentAfterPulses(idxFirstPulseFragment);

        // For open-text questions, keyboard visibility drives the Next button by posting a Boolean
        // on EventBus, which onShowNextEvent receives.
        KeyboardHelper.addKeyboardShowListener(findViewById(R.id.root_view), new KeyboardHelper.OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean shown) {
                isKeyboardShown = shown;
                if (!shown) {
                    if (currentCardFragment != null && currentCardFragment instanceof PulseFragment
                            && currentCardFragment.getArguments().containsKey("QUESTION")) {
                        PulseQuestion question = currentCardFragment.getArguments().getParcelable("QUESTION");
                        if (question != null && question.isOpenTextFormat()) {
                            String openText = question.getOpenTextTextValue();

                            // When the keyboard closes, Next shows only if the trimmed answer is
                            // not blank. Focus moves to the header so the text field loses it.
                            boolean startResponseTimer = TextUtils.isEmpty(openText.trim()) ? false : true;
                            if (startResponseTimer) {
                                EventBus.getDefault().post(true);
                                PulseFragment pulseFragment = (PulseFragment) currentCardFragment;
                                pulseFragment.getHeaderHolder().itemView.requestFocus();
                            } else {
                                EventBus.getDefault().post(false);
                            }
                        }
                    }
                } else {
                    // While the keyboard is open on an open-text question, Next is hidden.
                    if (currentCardFragment != null && currentCardFragment instanceof PulseFragment
                            && currentCardFragment.getArguments().containsKey("QUESTION")) {
                        PulseQuestion question = currentCardFragment.getArguments().getParcelable("QUESTION");
                        if (question != null && question.isOpenTextFormat()) {
                            EventBus.getDefault().post(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the card count to a top padding. 0 or 1 card uses the intro padding, 2 cards the wait
     * padding, and 3 or more the default padding.
     */
    public int getPaddingForStack(int numberOfCards) {
        int result;
        if (numberOfCards <= 1) {
            result = getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding_intro);
        } else if (numberOfCards == 2) {
            result = getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding_wait);
        } else {
            result = getResources().getDimensionPixelSize(R.dimen.pulse_stackview_top_item_padding);
        }
        return result;
    }

    /**
     * Queued layout: Next reads "enter" and Leave reads "pulses", both visible.
     */
    private void enableBottomButtons() {
        nextView.setText(R.string.enter);
        nextLayout.setVisibility(View.VISIBLE);

        leaveView.setVisibility(View.VISIBLE);
        leaveText.setText(R.string.pulses);
    }

    /**
     * Starts at most one fake drag per selected page, and never while one is already running. Any
     * exception is logged and swallowed, which leaves the card where the pager put it.
     */
    public void doFakeDrag() {
        try {
            if (canFakeDrug) {
                if (mViewPager.isFakeDragging()) {
                    return;
                }

                canFakeDrug = false;
                fakeDrag();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logd(FAKE_DRAG, "doFakeDrag() exception " + e.getMessage());
        }
    }

    /**
     * Nudges the pager by -2 px once; the guard is not reset here.
     */
    public void doFakeDragFirst() {
        try {
            if (firstItem) {
                if (mViewPager.isFakeDragging()) {
                    return;
                }

                firstItem = false;
                mViewPager.smoothScrollTo(0, -2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logd(FAKE_DRAG, "doFakeDragFirst() exception " + e.getMessage());
        }
    }

    /**
     * Smooth with timer subscribe
     */
    private void fakeDrag() {

        // The distance to drag is the card's top edge in screen coordinates minus the status bar
        // height, split into 9 equal steps. Example: top 300 and status bar 60 give 240 px in
        // steps of about 26.7 px.
        Rect rect = new Rect();
        currentCardFragment.getView().getGlobalVisibleRect(rect);
        int height = rect.top;

        Log.d(BOUNCE, "statusbar " + getStatusBarHeight() + " havBar " + getNavBarHeight() + ", height " + height);

        final int final_height = height - getStatusBarHeight();
        float step = final_height / 9f;

        final float finalStep = step;
        final int halfNavHeight = getNavBarHeight() / 2;
        final float step_count = 9;
        Log.d(BOUNCE, "height " + final_height
                + ", step " + step
                + ", step_count " + step_count);

        mViewPager.beginFakeDrag();

        // A java.util.Timer fires every 25 ms on its own thread. Each tick posts its work to the
        // UI thread, so about 9 ticks, roughly a quarter second, cover the whole distance.
        final java.util.Timer dragTimer = new java.util.Timer();
        TimerTask timerTask = new TimerTask() {
            // The task keeps a reference to itself for cancel() in end(). oldTop starts at 0, so
            // the first tick never counts as stalled.
            TimerTask t = this;
            int oldTop = 0;
            int tick = 0;
            Rect tempRect = new Rect();
            @Override
            public void run() {

                PulseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Ticks do nothing while touch is enabled. removeItem sets the flag before
                        // starting, and end() decides its value afterwards.
                        if (!touchDisabled) {
                            Log.d(BOUNCE, "!touchDisabled return");
                            return;
                        }

                        if (currentCardFragment.getView() == null) return;

                        currentCardFragment.getView().getGlobalVisibleRect(tempRect);

                        // Three ways to stop: the card top did not move since the last tick, all 9
                        // steps are used, or the card top is within half the navigation bar plus
                        // one step of the screen top.
                        if (oldTop == tempRect.top) {
                            Log.d(BOUNCE, "oldTop == temp.top");
                            end();
                        } else if ((tick * finalStep) >= final_height) {
                            Log.d(BOUNCE, "endFakeDrag, cur step " + (tick * finalStep)
                                    + ", i " + tick + " temp.top " + tempRect.top);
                            end();
                        } else {

                            tick++;
                            Log.d(BOUNCE, "onTick, i " + tick + ", temp.top " + tempRect.top);

                            if (mViewPager.isFakeDragging()) {
                                mViewPager.fakeDragBy(-finalStep);
                            }
                        }

                        // This check can run right after end() in the same tick. end() tolerates
                        // the second call because cancel repeats harmlessly and isFakeDragging
                        // guards endFakeDrag.
                        if (tempRect.top <= (halfNavHeight + finalStep)) {
                            Log.d(BOUNCE, "temp.top <= (halfNavHeight + step), endFakeDrag, cur step " + (tick * finalStep)
                                            + ", i " + tick + ", temp.top " + tempRect.top
                            );
                            end();
                        }

                        oldTop = tempRect.top;
                    }
                });
            }

            // Cancels the task and its timer, gives a last 1 px nudge, then ends the fake drag if
            // it is still active.
            private void end() {
                t.cancel();
                dragTimer.cancel();
                if (mViewPager.isFakeDragging()) {
                    mViewPager.fakeDragBy(-1);
                    mViewPager.endFakeDrag();
                }

                // For an open-text question, touch stays blocked here. In the normal flow, the
                // delayed runnables from handledOpenTextInput release it.
                if (currentCardFragment instanceof PulseFragment) {
                    PulseFragment currFragment = (PulseFragment) currentCardFragment;
                    PulseQuestion question = currFragment.getQuestion();

                    if (question.isOpenTextFormat()) {
                        touchDisabled = true;
                    } else {
                        touchDisabled = false;
                    }
                } else {
                    touchDisabled = false;
                }
            }
        };

        dragTimer.scheduleAtFixedRate(timerTask, 0, 25);
    }

    /**
     * Received on a background thread, so all handling is posted to the UI thread. The status text
     * picks one of three reactions; any other status is ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(PusherStatusChangeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onPusherEventReceived");
                Log.d(TAG, event.getStatus());

                switch (event.getStatus()) {
                    // The enrolment carried by the event replaces the current one, and
                    // startClickListener later relaunches with it.
                    case "enroled":
                        if (currentCardFragment != null && currentCardFragment instanceof PulseWaitFragment) {
                            ((PulseWaitFragment) currentCardFragment).showQueuedEnrolled();
                        }
                        shouldUnSubscribe = true;
                        enableStartButton();
                        pulseEnrol = event.getPulseEnrol();
                        break;
                    // A timed-out queue leaves only the Leave button, which finishes the screen.
                    // pulseEnrol becomes null.
                    case "queued_timed_out":
                        if (currentCardFragment != null && currentCardFragment instanceof PulseWaitFragment) {
                            ((PulseWaitFragment) currentCardFragment).showQueuedTimedOut();
                        }
                        disableStartButton();
                        shouldUnSubscribe = true;
                        app().unsubscribeFromPulse();
                        leaveView.setVisibility(View.VISIBLE);
                        nextLayout.setVisibility(View.GONE);
                        leaveView.setOnClickListener(finishClickListener);
                        pulse_start.setVisibility(View.GONE);
                        pulseEnrol = null;
                        break;
                    // In a queued session this acts as a Next click with a null view. Otherwise
                    // the timers stop and a "closed" error dialog appears.
                    case "unsubscribe":
                        nextLayout.setVisibility(View.GONE);
                        if (pulseEnrol.getQueueStatus().equals("queued")) {
                            onNextClickListener.onClick(null);
                        } else {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            stopOpenTextTimerIfRunning();
                            showErrorDialog(R.string.pulse_is_now_closed, true);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The start button's state is also shown through the text colour, white when enabled and
     * white_128 when disabled.
     */
    private void enableStartButton() {
        nextLayout.setEnabled(true);
        nextView.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    private void disableStartButton() {
        nextLayout.setEnabled(false);
        nextView.setTextColor(ContextCompat.getColor(this, R.color.white_128));
    }

    @OnClick(R.id.pulse_leave)
    public void leaveClick() {
        onBackPressed();
    }

    /**
     * Only an open-text question card has a timer in its header holder, so other cards are
     * skipped.
     */
    public void stopOpenTextTimerIfRunning() {

        if (currentCardFragment != null && currentCardFragment instanceof PulseFragment
              && ( (PulseFragment) currentCardFragment ).getHeaderHolder() != null
              && ( (PulseFragment) currentCardFragment ).getHeaderHolder() instanceof PulseOpenTextHolder ) {

            PulseOpenTextHolder openTextHolder = (PulseOpenTextHolder) ((PulseFragment) currentCardFragment).getHeaderHolder();
            if (openTextHolder != null) {
                openTextHolder.stopTimer();

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean b = true;
        try {
            // While touchDisabled is set, super is not called and true is returned, so the event
            // is eaten. An IllegalArgumentException from super is also reported as consumed.
            if (!touchDisabled && !super.dispatchTouchEvent(e)) {
                b = false;
            }
        } catch (IllegalArgumentException e1) {
        }
        return b;
    }

    private void setEnabledCommentField(boolean enabled) {
        if (currentCardFragment instanceof PulseFragment) {
            ((PulseFragment) currentCardFragment).enableCommentField(enabled);
        }
    }

    /**
     * Hides the current card's placeholder content. Without a placeholder, or without a current
     * card, reinflateDummy resolves the card at the current index.
     */
    private void removeDummy() {
        if (currentCardFragment != null && currentCardFragment instanceof BasePulseFragment) {
            BasePulseFragment f = (BasePulseFragment) currentCardFragment;
            if (f.getDummyContent() != null) {
                f.showDummyContent(false, true);
            } else {
                reinflateDummy(f, mViewPager.getCurrentItem());
            }
        } else {
            Log.d("ANIMATION_BUG", "removeDummy -> currentCardFragment is null");
            reinflateDummy((BasePulseFragment) currentCardFragment, mViewPager.getCurrentItem());
        }
    }

    /**
     * Resolves the card in steps: the given fragment, then the adapter's instantiateItem, then
     * getItem. A card that is still missing, or one without placeholder content, is reported to
     * Crashlytics.
     */
    private void reinflateDummy(BasePulseFragment f, int currentItem) {
        Log.d("ANIMATION_BUG", "reinflateDummy -> currentCardFragment is null");
        if (f == null) {
            try {
                f = (BasePulseFragment) mPageAdapter.instantiateItem(mViewPager, currentItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (f == null) {
            f = (BasePulseFragment) mPageAdapter.getItem(currentItem);
        }
        if (f == null) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("reinflateDummy fragment=null"));
            Log.d("ANIMATION_BUG", "reinflateDummy -> fragment=null");
        }
        if (f != null) {
            if (f.getDummyContent() != null) {
                f.showDummyContent(false, true);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("reinflateDummy dummyContent=null"));
            }
        }
    }

    /**
     * Called on every idle state, but removes a card only once per page selection. It then locks
     * the pager and starts the fake drag that settles the new card.
     */
    private void removeItem() {

        Utils.logd(FAKE_DRAG, "removeItem");
        removeDummy();

        if (!disableRotateBehaviorDelayed) return;

        // Navigation moves down, so current + 1 is the card just left, above every card still to
        // come.
        int nextPosition = mViewPager.getCurrentItem() + 1;
        Utils.logd(FAKE_DRAG, "removeItem - actually removing position=" + nextPosition + "  mPageAdapter.size =" + mPageAdapter.getCount());

        // Blocks touch during the drag and also lets fakeDrag's ticks advance.
        touchDisabled = true;
        Log.d(FAKE_DRAG, "removeItem disableRotateBehaviorDelayed " + disableRotateBehaviorDelayed);

        Fragment removedFragment = mPageAdapter.getItem(nextPosition);
        if (removedFragment instanceof PulseFragment) {
            PulseFragment pulseF = (PulseFragment) removedFragment;
            PulseQuestion currentQuestion = pulseF.getQuestion();
            Log.d(TAG, "removeItem position " + nextPosition + "  currentQuestion=" + currentQuestion.getText());
        } else Log.d(TAG, "removeItem position " + nextPosition + "  NOT PulseFragment");


        mPageAdapter.removeItem(nextPosition);


        // Rotation stays off and the position stays locked until the next performTransitionToItem.
        scalePageTransformer.setRotateBehaviorEnabled(false);

        mViewPager.setLockCurrentPosition(true);

        // Cleared before the drag, so repeated idle states do not remove further cards.
        disableRotateBehaviorDelayed = false;

        doFakeDrag();
    }

    /**
     * Pauses the countdown and unfreezes touch. The subscription is dropped only when this
     * instance enrolled, unless the base-class flags ask to keep it, as onOpenExternalLink does
     * before opening a link.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mTimer != null && mTimer.isRunning()) {
            mTimer.pause();
        }

        touchDisabled = false;

        if (!dontKillAblyOnPause && !mIsFromBackground) {
            Utils.logd("Ably", "PulseActivity.onPause disconnectAbly");
            if (shouldUnSubscribe) {
                if (currentCardFragment != null && currentCardFragment instanceof PulseWaitFragment) {
                    ((PulseWaitFragment) currentCardFragment).stopCountdownTimer();
                }
                Utils.logd("Ably", "PulseActivity.onPause disconnectAbly unsubscribeFromPulse");
                ( (OnePulseApp) getApplication() ).unsubscribeFromPulse();
            }
        }
    }

    /**
     * Picks up a countdown paused by onPause or a PausePulseTimerEvent, and clears any touch block
     * left from before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTimer != null && !mTimer.isRunning()) {
            mTimer.resume();
        }
        touchDisabled = false;
    }

    /**
     * Cleanup runs after super.onDestroy. A NullPointerException in any step is printed and the
     * steps after it are skipped.
     */
    @Override
    protected void onDestroy() {
        try {

            super.onDestroy();
            if (shouldUnSubscribe) {
                ((OnePulseApp) getApplication()).unsubscribeFromPulse();
            }
            if (currentCardFragment != null && currentCardFragment instanceof PulseWaitFragment) {
                ((PulseWaitFragment) currentCardFragment).stopCountdownTimer();
            }
            stopOpenTextTimerIfRunning();
            if (mTimer != null) {
                if (mTimer.isRunning()) mTimer.cancel();
            }
            ImageUtils.getCache().deleteAllResults();

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }
//endregion

    //region Listeners
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkClicked(OnLinkClickedEvent event) {
        // A clicked link always reveals the Next button.
        onShowNextEvent(true);
    }

    /**
     * Also subscribes to any Boolean posted on EventBus, which is how the keyboard listener
     * reaches it. Hiding slides the bar down by the button height and disables Next.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowNextEvent(Boolean showNext) {
        if (showNext) {
            bottomLayout.animate().translationY(0);
        } else {
            bottomLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.yellow_button_height));
        }
        nextLayout.setEnabled(showNext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseTimer(PausePulseTimerEvent event) {
        if (mTimer != null && mTimer.isRunning()) {
            mTimer.pause();
        }
    }

    /**
     * Closes the screen when a dismiss event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pulseDismissEvent(PulseDismissEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

    /**
     * Ends the session from outside the countdown: it unsubscribes, opens the timed-out dialog
     * with request code 100, and stops both timers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndTimer(ClosePulseEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                {
                    shouldUnSubscribe = true;
                    app().unsubscribeFromPulse();
                    Intent intent = new Intent(PulseActivity.this, DialogPulseTimedOutActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        if (mTimer != null) {
            mTimer.cancel();
        }
        stopOpenTextTimerIfRunning();
    }

    /**
     * On a wait card the closure is shown in the card itself; on any other card the
     * queued-completed dialog opens. After that only Leave remains, and pulseEnrol becomes null.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseClosed(PulseClosedEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (currentCardFragment != null) {
                    if (currentCardFragment instanceof PulseWaitFragment) {
                        ((PulseWaitFragment) currentCardFragment).showQueuedCompleted();
                    } else {
                        Intent intent = new Intent(PulseActivity.this, DialogQueuedCompletedActivity.class);
                        startActivityForResult(intent, 100);
                    }
                }
                disableStartButton();
                shouldUnSubscribe = true;
                app().unsubscribeFromPulse();
                leaveView.setVisibility(View.VISIBLE);
                nextLayout.setVisibility(View.GONE);
                leaveView.setOnClickListener(finishClickListener);
                pulse_start.setVisibility(View.GONE);
                pulseEnrol = null;
            }
        });
        if (mTimer != null) {
            mTimer.cancel();
        }
        stopOpenTextTimerIfRunning();
    }

    /**
     * Reacts only when the front card asks for a different offset. The pager then locks at idle,
     * scrolls the page's list instead, and snaps back to the current item using the new offset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetScrollOffset(AdjustScrollEvent event) {

        if (mViewPager.getAdditionalScrollOffset() != event.frontCardPagerOffset) {
            mViewPager.setLockScrollWhenIdle(true);
            mViewPager.setAdditionalScrollOffset(event.frontCardPagerOffset);
            int pos = mViewPager.getCurrentItem();
            // Finds the page fragment by the "android:switcher:<pager id>:<position>" tag.
            Fragment pageFragment = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pulse_stack_view + ":" + pos);

            if (pageFragment instanceof BasePulseFragment) {
                mViewPager.setScrollableView(((BasePulseFragment) pageFragment).getRecyclerView());
            } else {
                mViewPager.setScrollableView(null);
            }
            mViewPager.setScrollable(false);
            mViewPager.scrollToItem(mViewPager.getCurrentItem(), true, 89, false);
        }
    }

    /**
     * Starts the restore phase: card updates are held, all pager locks and the extra offset are
     * cleared, and the sentinel is set. onPageScrolled or the next SETTLING state ends it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllowScrollDown(AllowScrollDownCard card) {
        if (card.isAllow()) {
            logd("onAllowScrollDown: " + card.isAllow());
            positionOffsetOld = 1000;
            scalePageTransformer.stopUpdateWithHold(true);
            // If a restore is already running, paging is not switched back on here.
            if (!restoringCardDefState) {
                mViewPager.setScrollable(true);
            }
            mViewPager.setAdditionalScrollOffset(0);
            mViewPager.setLockScrollWhileSettle(false);
            mViewPager.setLockScrollWhenIdle(false);
            restoringCardDefState = true;
        }
    }

    /**
     * Needs a non-null pulseEnrol. On success it opens the results screen, logs USER_PULSE_RESULTS
     * and finishes; errors go to the default listener.
     */
    private void requestPulseResults() {
        OnePulseApi.requestPulseResults(TAG, pulseEnrol.getQuestionsDataToken(), new Response.Listener<List<PulseResult>>() {
            @Override
            public void onResponse(List<PulseResult> results) {
                dismissProgressDialog();
                startActivity(PulseResultsActivity.createIntent(PulseActivity.this, pulseEnrol.getPulseTitle(), (ArrayList) results));
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("pulse_title", pulseEnrol.getPulseTitle());
                parameters.put("paid_pulse", Boolean.toString(pulseEnrol.getPulseFeedItem().isRewarded()));
                parameters.put("pulse_id", pulseEnrol.getPulseFeedItem().getPulseId());
                if (!pulseEnrol.getPulseFeedItem().getClientId().equals("null")) {
                    parameters.put("client_id", pulseEnrol.getPulseFeedItem().getClientId());
                }
                AnalyticManager.logEvent("USER_PULSE_RESULTS", parameters);
                customFinish();
            }
        }, getDefaultErrorListener());
    }
//endregion

    //region Events
    private OnOneOffClickListener startClickListener = new OnOneOffClickListener() {
        @Override
        public void onOneClick(View v) {
            // Relaunches this activity for the main flow once a queued enrolment is confirmed.
            // Clearing shouldUnSubscribe keeps this instance's onPause and onDestroy from dropping
            // the subscription, and ENROL false makes the new instance skip enrolPulse.
            touchDisabled = true;
            sendCardStats(currentCardFragment, "PULSE_CARD_EXIT");
            shouldUnSubscribe = false;
            if (currentCardFragment != null && currentCardFragment instanceof PulseWaitFragment) {
                ((PulseWaitFragment) currentCardFragment).stopCountdownTimer();
            }
            // The title shown by the new instance comes from the feed item.
            pulseEnrol.setPulseTitle(pulseEnrol.getPulseFeedItem().getTitle());
            PulseActivity.PulseIntentBuilder builder = new PulseActivity.PulseIntentBuilder();
            builder.setEnrol(pulseEnrol).setShowPrequalifying(false);
            Intent intent = builder.build(PulseActivity.this);
            intent.putExtra("ENROL", Boolean.FALSE);
            startActivity(intent);
            finish();
        }
    };

    private OnOneOffClickListener finishClickListener = new OnOneOffClickListener() {
        @Override
        public void onOneClick(View v) {
            customFinish();
        }
    };

    private OnOneOffClickListener startEnrolClickListener = new OnOneOffClickListener() {
        @Override
        public void onOneClick(View v) {
            // Used by the demographic card's start button. ENROL true makes the new instance enrol
            // again.
            touchDisabled = true;
            sendCardStats(currentCardFragment, "PULSE_CARD_EXIT");
            shouldUnSubscribe = false;
            pulseEnrol.setPulseTitle(pulseEnrol.getPulseFeedItem().getTitle());
            PulseActivity.PulseIntentBuilder builder = new PulseActivity.PulseIntentBuilder();
            builder.setEnrol(pulseEnrol).setShowPrequalifying(false);
            Intent intent = builder.build(PulseActivity.this);
            intent.putExtra("ENROL", Boolean.TRUE);
            startActivity(intent);
            finish();
        }
    };
    private OnOneOffClickListener seeResultsClickListener = new OnOneOffClickListener() {
        @Override
        public void onOneClick(View v) {
            // Without a positive rating, results open only when shareable and not every question
            // is open text. With a rating, the rating is submitted first, and then results open
            // only when shareable.
            touchDisabled = true;
            sendCardStats(currentCardFragment, "PULSE_CARD_EXIT");
            if (rating == null || rating.getValue() <= 0) {
                // An empty question list gives opcount 0 == size 0, so it counts as all open text
                // and no results open.
                boolean allOpenText = false;
                if (pulseEnrol.getQuestions() != null) {
                    List<PulseQuestion> questions = pulseEnrol.getQuestions();
                    int opcount = 0;
                    for (PulseQuestion question : questions) {
                        if (question.isOpenTextFormat())
                            opcount++;
                    }
                    if (opcount == questions.size())
                        allOpenText = true;
                }
                if (pulseEnrol.getPulseFeedItem().isResultShareable() && !allOpenText) {
                    showProgressDialog();
                    requestPulseResults();
                } else {
                    customFinish();
                }
            } else {
                showProgressDialog();
                OnePulseApi.submitPulseRating(TAG, rating, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        logd("Submit rating response: " + response);
                        if (pulseEnrol.getPulseFeedItem().isResultShareable()) {
                            requestPulseResults();
                        } else {
                            customFinish();
                        }
                    }
                }, getDefaultErrorListener());
            }
        }
    };
    /**
     * A Next click has three modes, checked in order: close the keyboard, retry a failed
     * submission, or advance to the next card. For a question card it first writes the answer back
     * into the enrolment.
     */
    private OnOneOffClickListener onNextClickListener = new OnOneOffClickListener() {
        @Override
        public void onOneClick(View v) {

            Log.d(DUMMY_CONTENT, "onNextClickListener isKeyboardShown " + isKeyboardShown + "; isFailedToRespond " + isFailedToRespond);
            restoringCardDefState = false;

            if (isKeyboardShown) {
                //hide keyboard
                KeyboardHelper.hideSoftKeyboard(PulseActivity.this);
                isKeyboardShown = false;
            } else if (isFailedToRespond) {
                respondToPulse();
                isFailedToRespond = false;
            } else {
                // Touch stays blocked until the transition settles, or until the target card's
                // handling releases it.
                touchDisabled = true;
                int currentItem = mViewPager.getCurrentItem();
                // Computed before the answer is saved, since branch selection inside
                // getNextItemPos reads the current card's selected answer.
                int nextItem = getNextItemPos();
                Fragment currentFragment = findFragment(currentItem);
                Log.d(TAG, "onNextClickListener currentItem = " + currentItem + "nextItem = " + nextItem);
                if (currentFragment == null) {
                    currentFragment = mPageAdapter.getItem(currentItem);
                }

                // Restarts a countdown paused by a PausePulseTimerEvent.
                if (mTimer != null) {
                    if (!mTimer.isRunning()) mTimer.resume();
                }
                sendCardStats(currentFragment, "PULSE_CARD_EXIT");
                if (currentFragment instanceof PulseFragment) {
                    PulseFragment pulseFragment = (PulseFragment) currentFragment;
                    PulseQuestion questionToRemove = pulseFragment.getQuestion();

                    Log.d(TAG, "onNextClickListener currentFragment qs = " + questionToRemove.getText());

                    if (questionToRemove.isOpenTextFormat() && pulseFragment.getHeaderHolder() instanceof PulseOpenTextHolder) {
                        ( (PulseOpenTextHolder) pulseFragment.getHeaderHolder() ).stopTimer();
                    }
                    // Whole seconds since the card appeared. Example: 12,400 ms gives 12.
                    questionToRemove.setTimeToRespond(
                          (SystemClock.elapsedRealtime() - spentQuestionTime) / 1000L);

                    List<PulseQuestion> questionList;
                    // Index 2 holds the last pre-qualifying question, directly above the
                    // demographic card at index 1. Any other case, including a pre-qualifying
                    // question at another index, takes the else branch and writes to the main
                    // question list.
                    if (questionToRemove.isPreQualifying()
                            && mViewPager.getCurrentItem()-2 == 0) {
                        questionList = pulseEnrol.getPreQualifyingQuestions();

                        // A question disqualifies the user when it has at least one selected
                        // answer and none of its selected answers is pre-qualified. The first such
                        // question stops the scan.
                        boolean finish = false;
                        for (PulseQuestion questionIterator : questionList) {
                            boolean containsPrequalified = false;
                            boolean containsNotPrequalified = false;
                            for (PulseAnswer answer : questionIterator.getAnswers()) {
                                if (answer.isSelected()) {
                                    if (answer.isPrequalified()) {
                                        containsPrequalified = true;
                                    } else {
                                        containsNotPrequalified = true;
                                    }
                                }
                            }
                            if (containsNotPrequalified && !containsPrequalified) {
                                finish = true;
                                break;
                            }
                        }
                        // A disqualified user gets the error card and a Finish button. The main
                        // questions are cleared before the pre-qualifying answers are submitted.
                        if (finish) {
                            if (titleView.getAlpha() != 1) {
                                titleView.animate().translationY(0).alpha(1);
                            }
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(R.string.we_may_have_a_new_pulse);
                            mViewPager.setVisibility(View.GONE);
                            errorCard.setVisibility(View.VISIBLE);

                            nextLayout.setVisibility(View.VISIBLE);
                            nextView.setText(R.string.finish);
                            nextLayout.setOnClickListener(finishClickListener);
                            pulseEnrol.setQuestions(null);
                            respondToPulse();
                            android.util.Log.d("dummyContent", "if (containsNotPrequalified && !containsPrequalified)");
                            return;
                        }
                    }
                    else {
                        // Drag-and-drop answers are put in ascending sequence order before the
                        // question is stored.
                        if (questionToRemove.getFormat().equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {
                            for (int i = 0; i < questionToRemove.getAnswers().size(); i++) {
                                PulseAnswer answer = (PulseAnswer) questionToRemove.getAnswers().get(i);
                                Utils.logd("NEXT CLICKED", answer.getText() + " seq: " + answer.getSequence() + " rank: " + answer.getRank());
                            }

                            Comparator<PulseAnswer> comparator = new Comparator<PulseAnswer>() {
                                @Override
                                public int compare(PulseAnswer answer, PulseAnswer answer2) {
                                    if (answer.getSequence() > answer2.getSequence()) {
                                        return 1;
                                    } else if (answer.getSequence() == (answer2.getSequence())) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            };

                            Collections.sort(questionToRemove.getAnswers(), comparator);
                        }

                        questionList = pulseEnrol.getQuestions();
                    }

                    // Puts the card's question copy back into the enrolment list by data token, so
                    // the serialiser sends the answers given on the card.
                    for (int i = 0; i < questionList.size(); i++) {
                        PulseQuestion question = questionList.get(i);

                        if (question.getDataToken().equals(questionToRemove.getDataToken())) {
                            questionList.set(i, questionToRemove);
                        }
                    }
                }
                // Hides the placeholder on the card about to show, then again 10 s later as a
                // fallback.
                Fragment nextFragment = findFragment(nextItem);
                if (nextFragment instanceof BasePulseFragment) {
                    Log.d(DUMMY_CONTENT, "onNextClickListener, nextFragment instanceof BasePulseFragment");
                    BasePulseFragment f = (BasePulseFragment) nextFragment;
                    if (f.getDummyContent() != null) {
                        f.showDummyContent(false, true);
                    } else {
                        reinflateDummy(f, mViewPager.getCurrentItem());
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeDummy();
                        }
                    }, 10000);
                }

                // When the next card is the last real one, the bottom bar turns into a results
                // button or a Leave-only layout.
                boolean lastFragment = lastFragment(nextItem, nextFragment);
                if (lastFragment) {

                    boolean allOpenText = false;
                    if (pulseEnrol.getQuestions() != null) {
                        List<PulseQuestion> questions = pulseEnrol.getQuestions();
                        int opcount = 0;
                        for (PulseQuestion question : questions) {
                            if (question.isOpenTextFormat())
                                opcount++;
                        }
                        if (opcount == questions.size())
                            allOpenText = true;
                    }

                    if (pulseEnrol.getPulseFeedItem().isResultShareable() && !allOpenText) {
                        nextView.setText(R.string.see_your_results);
                        resultsArrow.setVisibility(View.VISIBLE);
                        nextLayout.setOnClickListener(seeResultsClickListener);
                        leaveView.setVisibility(View.VISIBLE);
                        leaveView.setVisibility(View.VISIBLE);
                        leave_arrow.setVisibility(View.VISIBLE);
                        leaveText.setText(R.string.pulses);
                        leaveView.setOnClickListener(finishClickListener);
                    } else {
                        resultsArrow.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.GONE);
                        leaveView.setVisibility(View.VISIBLE);
                        leave_arrow.setVisibility(View.VISIBLE);
                        leaveText.setText(R.string.pulses);
                        leaveView.setOnClickListener(seeResultsClickListener);
                    }
                }
                sendCardStats(nextFragment, "PULSE_CARD_OPENED");

                // Touch comes back at once unless the next question is open text, which waits for
                // handledOpenTextInput. Next follows the question's showNext flag.
                if (nextFragment instanceof PulseFragment) {
                    android.util.Log.d("dummyContent", "(nextFragment instanceof PulseFragment)!!!");
                    Bundle nextArgs = nextFragment.getArguments();
                    if (nextArgs.containsKey("QUESTION")) {
                        PulseQuestion nextQuestion = nextArgs.getParcelable("QUESTION");

                        if (nextQuestion != null) {

                            if (!nextQuestion.isOpenTextFormat()) {
                                touchDisabled = false;
                            }

                            onShowNextEvent(nextQuestion.showNext());
                        }
                    } else {
                        onShowNextEvent(true);
                    }
                } else if (nextFragment instanceof BaseRewardFragment) {
                    android.util.Log.d("dummyContent", "(nextFragment instanceof BaseRewardFragment)!!!");
                    if (mTimer != null) {
                        if (mTimer.isRunning()) mTimer.cancel();
                    }

                    respondToPulse();

                    // The points card with a level-up keeps Next hidden.
                    if (hasLevelUp() && nextFragment instanceof PulsePointsFragment) {
                        onShowNextEvent(false);
                    } else {
                        onShowNextEvent(true);
                    }

                    RewardCard rewardCard = ((BaseRewardFragment) nextFragment).getCard();
                    try {


                        // A reward card that is neither a thanks card nor the last card labels the
                        // button "continue". A NullPointerException from a missing type is
                        // ignored.
                        if (!rewardCard.getType().equals("thanks_card")
                                && !lastFragment) {
                            nextView.setText(R.string.continue_str);
                            resultsArrow.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException e) {

                    }
                    return;
                } else if (nextFragment instanceof DemographicPulseFragment) {
                    android.util.Log.d("dummyContent", "(nextFragment instanceof DemographicPulseFragment)!!!");
                    if (titleView.getAlpha() != 1.0f) {
                        titleView.animate().translationY(0).alpha(1);
                    }

                    leaveView.setVisibility(View.VISIBLE);
                    nextLayout.setVisibility(View.GONE);
                    leaveView.setOnClickListener(finishClickListener);
                    pulse_start.setVisibility(View.VISIBLE);
                    final List<PulseQuestion> questions = pulseEnrol.getQuestions();
                    pulseEnrol.setQuestions(null);
                    respondToPulse(false);
                    pulse_start.setOnClickListener(new OnOneOffClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            pulseEnrol.setQuestions(questions);
                            startEnrolClickListener.onClick(v);
                        }
                    });
                } else if (nextFragment instanceof EmptyFragment) {
                    customFinish();
                }
                else {
                    // Any other card type returns without a transition.
                    android.util.Log.d("dummyContent", "ELLSE!!!");
                    return;
                }

                performTransitionToItem(nextItem);
            }
        }
    };

    /**
     * @return idx of next fragment in viewpager or -1 if next item doesn't found
     */
    private int getNextItemPos() {
        // By default the next card is the one just below the current index. Pre-qualifying
        // questions always go linearly; branching pulses compute the target from the selected
        // branch.
        int currentItem = mViewPager.getCurrentItem();
        int nextItem = currentItem - 1;
        Fragment currentFragment = findFragment(currentItem);

        if (currentFragment instanceof PulseFragment) {
            PulseFragment pulseFragment = (PulseFragment) currentFragment;

            PulseQuestion question = pulseFragment.getQuestion();
            if (question.isPreQualifying()) {
                return nextItem;
            }

            if (pulseBranch.isBranch()) {
                if (isCurrentItemFirstPulseFragment(currentItem)) {
                    // The last selected answer wins. With none selected, the first answer's
                    // sequence picks the branch.
                    int selectedAnswerIndex = 0;
                    for (int i = 0; i < question.getAnswers().size(); i++) {
                        PulseAnswer answer = (PulseAnswer) question.getAnswers().get(i);
                        if (answer.isSelected()) {
                            selectedAnswerIndex = i;
                        }
                    }
                    PulseAnswer selectedAnswer = (PulseAnswer) question.getAnswers().get(selectedAnswerIndex);

                    pulseBranch.setSelectedBranch(selectedAnswer.getSequence());

                    // Example: answers with sequences 1 and 2 and the second one selected set
                    // branch 2. If that branch's maximum sequence is 1, the next card is the first
                    // non-question card; otherwise it is found by getIdxNextItemForBranch.
                    if (pulseBranch.isMaxSequenceForBranch(pulseBranch.getSelectedBranch(), 1)) {
                        nextItem = idxFirstNonPulseFragment;
                    } else {
                        nextItem = getIdxNextItemForBranch(currentItem, question);
                    }

                } else {
                    if (pulseBranch.isMaxSequenceForBranch(question)) {
                        nextItem = idxFirstNonPulseFragment;
                    } else {
                        nextItem = getIdxNextItemForBranch(currentItem, question);
                    }
                }
            }
        }

        // A missing target is reported to Crashlytics but still returned.
        if (nextItem == -1) {
            String errorMessage = String.format("PulseActivity.nextItem==-1 for PulseTitle:%s", pulseEnrol.getPulseTitle());
            FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMessage));
        }
        return nextItem;
    }

    /**
     * Stops the countdown and submits all answers at most once. When showNext is set, it moves on
     * after success, or immediately if the answers were already sent.
     */
    private void respondToPulse(boolean showNext) {
        Timer timer = mTimer;
        if (timer != null) {
            timer.cancel();
        }
        if (!isPulseAnswerSent) {
            showProgressDialog();
            try {
                String answers = PulseRespondJsonSerialiser.serialize(pulseEnrol, pulseBranch);
                OnePulseApi.respondToPulse(TAG, pulseEnrol, answers, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isFailedToRespond = false;
                        // Marks success; a later call with showNext then skips straight to
                        // navigation.
                        isPulseAnswerSent = true;

                        dismissProgressDialog();

                        // PULSE_COMPLETED is logged once, and only in the main flow.
                        if (waitForPulseAnswer) {
                            sendAnalytics();
                        }
                        Utils.logd(TAG, "Respond pulse : " + response);

                        if (showNext) {
                            performTransitionToItem(getNextItemPos());
                        }
                    }
                }, getDefaultErrorListener());
            } catch (Exception ex) {
                android.util.Log.e("PULSE_ACTIVITY", ex.getMessage());
                FirebaseCrashlytics.getInstance()
                        .recordException(new Throwable("PulaeActivity.respondToPulse:  could not send pulse", ex));
            }
        } else {
            if (showNext) {
                performTransitionToItem(getNextItemPos());
            }
        }
    }

    /**
     * Submits and then moves to the next card.
     */
    private void respondToPulse() {
        respondToPulse(true);
    }

    /**
     * Clears waitForPulseAnswer so a later success cannot log completion again.
     */
    private void sendAnalytics() {
        waitForPulseAnswer = false;
        if (pulseEnrol.getPulseFeedItem() != null && pulseEnrol.getPulseFeedItem().isRewarded()) {
            getCurrentUser().getRewardValue();
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pulse_title", pulseEnrol.getPulseTitle());
        parameters.put("pulse_id", pulseEnrol.getPulseFeedItem().getPulseId());
        if (!pulseEnrol.getPulseFeedItem().getClientId().equals("null")) {
            parameters.put("client_id", pulseEnrol.getPulseFeedItem().getClientId());
        }

        AnalyticManager.logEvent("PULSE_COMPLETED",
                parameters);
    }

    /**
     * Logs a card event only for a question card with a question, tagged "questions" or
     * "pre_qualifying_questions", or for a reward card with a card, tagged "card". For any other
     * fragment the -1 sentinel suppresses the event.
     */
    private void sendCardStats(Fragment fragment, String event) {

        int number = -1;
        String type = null;
        if (fragment instanceof PulseFragment) {
            PulseQuestion question = fragment.getArguments().getParcelable("QUESTION");
            if (question != null) {
                number = question.getSequence();
                if (showPrequalifying) {
                    type = "pre_qualifying_questions";
                } else {
                    type = "questions";
                }
            }
        } else if (fragment instanceof BaseRewardFragment) {
            RewardCard rewardCard = ((BaseRewardFragment) fragment).getCard();
            if (rewardCard != null) {
                number = rewardCard.getSequence();
                type = "card";
            }
        }

        if (number != -1) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("pulse_title", pulseEnrol.getPulseTitle());
            parameters.put(type, String.valueOf(number));
            parameters.put("pulse_id", pulseEnrol.getPulseFeedItem().getPulseId());
            if (!pulseEnrol.getPulseFeedItem().getClientId().equals("null")) {
                parameters.put("client_id", pulseEnrol.getPulseFeedItem().getClientId());
            }
            AnalyticManager.logEvent(event, parameters);
        }
    }
// endregion

    @Subscribe
    public void onContentCompletelyScrolled(ContentCompletelyVisibleEvent event) {
        // Delivered on the posting thread. It sets the current question card's contentWasScrolled
        // flag once.
        if ( ( currentCardFragment instanceof PulseFragment ) &&
              ! ( (PulseFragment) currentCardFragment ).contentWasScrolled) {
            ( (PulseFragment) currentCardFragment ).contentWasScrolled = true;
        }
    }

    @Subscribe
    public void firstCardShowed(OnFirstCardShowedEvent event) {
        // Only the first delivery counts. It runs the open-text handling and logs
        // PULSE_CARD_OPENED for the top card.
        if (!isFirstCardShown) {
            isFirstCardShown = true;
            handledOpenTextInput(currentCardFragment);
            sendCardStats(currentCardFragment, "PULSE_CARD_OPENED");
        }
    }

    @Override
    protected void onErrorReceived() {
        super.onErrorReceived();
        isFailedToRespond = true;
    }

    /**
     * True when the next card is an empty page, when nothing lies below it, or when the card below
     * it is empty. Example: Empty, Reward, Question with next = 1 gives index 0, an empty page, so
     * true.
     */
    private boolean lastFragment(int nextItem, Fragment nextFragment) {
        boolean result = true;
        if (!(nextFragment instanceof EmptyFragment)) {
            int itemIndex = nextItem - 1;
            if (itemIndex >= 0) {
                Fragment item = mPageAdapter.getItem(itemIndex);
                if (!(item instanceof EmptyFragment)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Moves the pager to the given card. The front card is shrunk and locked, the transformer's
     * rotation is enabled, and the position lock is lifted for this one smooth move. removeItem
     * locks it again once idle.
     */
    private void performTransitionToItem(int item) {
        touchDisabled = true;
        Log.d(FAKE_DRAG, "performTransitionToItem " + item);
        Log.d(WRONG_ANIM, "performTransitionToItem " + item);
        Log.d(DUMMY_CONTENT, "performTransitionToItem " + item);

        // The cast requires the pager's first child to be a NonScrollableCardView.
        final NonScrollableCardView card = (NonScrollableCardView) mViewPager.getChildAt(0);
        card.setScrollable(false);

        Fragment nextFragment = mPageAdapter.getItem(item);

        if (nextFragment != null) {
            if (nextFragment instanceof BasePulseFragment) {
                Log.d(DUMMY_CONTENT, "performTransitionToItem, nextFragment instanceof BasePulseFragment");
                BasePulseFragment f = (BasePulseFragment) nextFragment;
                if (f.getDummyContent() != null) {
                    f.showDummyContent(false, true);
                } else {
                    reinflateDummy(f, mViewPager.getCurrentItem());
                }
            }
            // For an open-text target, touch stays blocked for a while after the move.
            handledOpenTextInput(nextFragment);
            View frag = nextFragment.getView();
            if (frag != null) {
                View pulseCardView = frag.findViewById(R.id.pulse_card_view);
                if (pulseCardView instanceof NonScrollableCardView) {
                    NonScrollableCardView view = (NonScrollableCardView) pulseCardView;
                    view.setEnableBlur(false);
                    view.invalidate();
                }
            }
        }
        // The settle lock keeps the user from dragging while the move animates. Onward scrolling
        // is off until the IDLE state decides.
        mViewPager.setLockScrollWhenIdle(false);
        mViewPager.setLockScrollWhileSettle(true);
        mViewPager.setAdditionalScrollOffset(0);
        scalePageTransformer.setStopUpdate(false);
        card.animate().scaleX(OVERLAP_FACTOR).scaleY(OVERLAP_FACTOR);
        scalePageTransformer.setRotateBehaviorEnabled(true);
        mViewPager.setLockCurrentPosition(false);
        mViewPager.setScrollable(false);
        mViewPager.setCurrentItem(item, true);
        initTransformerPositions();
        titleView.setTranslationY(0);
        titleView.setAlpha(1);
        // Restarts the time-to-respond clock for the new card.
        spentQuestionTime = SystemClock.elapsedRealtime();
    }

    /**
     * Blocks touch for 3 s on an open-text card. If the card has not reached full scale by then, a
     * 2 px nudge runs and touch returns after another 3 s; otherwise touch returns at once.
     */
    private void handledOpenTextInput(Fragment nextFragment) {
        if (nextFragment instanceof PulseFragment
                && nextFragment.getArguments().containsKey("QUESTION")) {
            PulseQuestion nextQuestion = nextFragment.getArguments().getParcelable("QUESTION");
            if (nextQuestion != null) {
                if (nextQuestion.isOpenTextFormat()) {
                    touchDisabled = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scalePageTransformer.getCurrentScale() < 1) {
                                mViewPager.smoothScrollTo(0, -2);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        touchDisabled = false;
                                    }
                                }, 3000);
                            } else {
                                touchDisabled = false;
                            }
                        }
                    }, 3000);
                }
            }
        }
    }

    /**
     * Tags the current card and the two below it with 1, 2 and 3. A card without a view yet gets
     * the number in its arguments under "position".
     */
    private void initTransformerPositions() {
        int pos = mViewPager.getCurrentItem();
        Log.d(WRONG_ANIM, "initTransformerPositions. currentItem " + pos);
        Fragment cur = mPageAdapter.getItem(pos);
        if (cur.getView() != null) {
            cur.getView().setTag(1);
        } else {
            if (cur.getArguments() != null) {
                cur.getArguments().putInt("position", 1);
            }
        }

        if (pos > 0) {
            Fragment first = mPageAdapter.getItem(pos - 1);
            if (first.getView() != null) {
                first.getView().setTag(2);
            } else {
                if (first.getArguments() != null) {
                    first.getArguments().putInt("position", 2);
                }
            }
        }

        if (pos > 1) {
            Fragment second = mPageAdapter.getItem(pos - 2);
            if (second.getView() != null) {
                second.getView().setTag(3);
            } else {
                if (second.getArguments() != null) {
                    second.getArguments().putInt("position", 3);
                }
            }
        }
    }

    @Override
    public void onInternetConnectionChanged(boolean isOnline) {
        super.onInternetConnectionChanged(isOnline);
    }

    @Subscribe
    public void onOpenExternalLink(OpenExternalLinkEvent event) {
        setDontKillAblyOnPause(true);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl())));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!savedInstanceState.getBoolean("RECREATED")) {
            isRecreating = true;
            recreate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("RECREATED", isRecreating);
    }

    /**
     * Example: scale 1.0 gives marginScale 1.0 and the full margin, 0.95 gives half, and anything
     * below 0.9 gives 0. The padding goes on the card's list after it scrolls to the top.
     */
    public void transformMargin(float scale) {
        float marginScale = (scale - CURRENT_PAGE_SCALE) * 10f;

        Log.d("TRANSFORM_MARGIN", "scale " + scale + ", marginScale " + marginScale);

        // Applies only to cards implementing DetectHeader that report no header URL.
        if (!(currentCardFragment instanceof DetectHeader)) return;

        DetectHeader headerDetector = (DetectHeader) currentCardFragment;

        if (headerDetector.hasHeaderUrl()) {
            return;
        }

        View view = currentCardFragment.getView();
        if (view == null) return;

        View transformView = view.findViewById(R.id.pulse_recyclerview);
        float marginTopOrig = Utils.pxFromDp(this, getResources().getDimension(R.dimen.small_margin));
        float marginTop = marginScale < 0 ? 0 : marginTopOrig * marginScale;
        Log.d("TRANSFORM_MARGIN", "marginTop " + marginTop);

        if (transformView != null && transformView instanceof RecyclerView) {
            ((RecyclerView) transformView).scrollToPosition(0);
            Log.d("TRANSFORM_MARGIN", "transformView != null");
            transformView.setPadding(0, (int) marginTop, 0, 0);
        }
    }

    @Override
    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }

    /**
     * Cards implement this so transformMargin can tell whether they show a header URL.
     */
    public interface DetectHeader {
        boolean hasHeaderUrl();
    }

    /**
     * Builds the launch intent with the "pulse_enrol" and SHOW_PREQUALIFYING extras that onCreate
     * reads. Callers add the ENROL extra themselves.
     */
    public static class PulseIntentBuilder {
        PulseEnrol enrol;
        boolean showPrequalifying;

        public PulseActivity.PulseIntentBuilder setShowPrequalifying(boolean showPrequalifying) {
            this.showPrequalifying = showPrequalifying;
            return this;
        }

        public PulseActivity.PulseIntentBuilder setEnrol(PulseEnrol enrol) {

            this.enrol = enrol;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, PulseActivity.class);
            intent.putExtra("pulse_enrol", enrol);
            intent.putExtra(SHOW_PREQUALIFYING, showPrequalifying);
            return intent;
        }
    }

    /**
     * Resolves a page by its pager tag, then by instantiateItem, then by getItem, and reports a
     * null result to Crashlytics. A points card without its progress bar is rebuilt after
     * notifyDataSetChanged.
     */
    private Fragment findFragment(int position) {
        Fragment fragment = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pulse_stack_view + ":" + position);
        if (fragment == null) {
            try {
                fragment = (Fragment) mPageAdapter.instantiateItem(mViewPager, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (fragment == null) {
            fragment = mPageAdapter.getItem(position);
        }
        if(fragment == null) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("fragment=null"));
            return null;
        }

        if (fragment instanceof PulsePointsFragment) {
            PulsePointsFragment pointsFragment = (PulsePointsFragment) fragment;
            if (pointsFragment.getProgressBar() == null) {
                mPageAdapter.notifyDataSetChanged();
                fragment = (Fragment) mPageAdapter.instantiateItem(mViewPager, position);
            }
        }
        return fragment;
    }

    /**
     * Walks down from the start card to the first question card, the top question. Without one it
     * returns the start index.
     */
    private int findIdxFirstPulseFragment() {
        int idx = startingPositionViewPager;
        for (int i = startingPositionViewPager; i > 0; i--) {
            if (mPageAdapter.getItem(i) instanceof PulseFragment) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Walks down from startPoint to the first card that is not a question. Example: Empty, Reward,
     * Question, Question, Intro, Empty with startPoint 3 gives 1; without such a card it returns
     * startPoint.
     */
    private int findIdxFirstNonPulseFragmentAfterPulses(int startPoint) {
        int idx = startPoint;
        for (int i = startPoint; i > 0; i--) {
            if (!(mPageAdapter.getItem(i) instanceof PulseFragment)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * The comparison is against the index found in onCreate.
     */
    private boolean isCurrentItemFirstPulseFragment(int currentItem) {
        return currentItem == idxFirstPulseFragment;
    }
}
