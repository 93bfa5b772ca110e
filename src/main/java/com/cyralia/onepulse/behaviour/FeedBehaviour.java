/*
 * Drives the pull-to-reveal and app-bar snapping of the pulse feed inside a CoordinatorLayout.
 * When the list is at its top, extra downward drag accumulates as an overscroll that lengthens the
 * first (space) item of the RecyclerView, and that overscroll is reported to the MainAppBar as a
 * percentage. Reaching the maximum asks the PulsesFeedAdapter to show its code input; the adapter
 * reports its animation back through the AnimationListener methods, and the overscroll then
 * animates back to 0. Views and the adapter are looked up by id in init, which runs from the
 * layout and scroll callbacks, so an adapter swap rebinds the behaviour. When a scroll stops with
 * the app bar partly collapsed, the bar is snapped open or closed by replaying synthetic
 * nested-scroll steps.
 */
package com.cyralia.onepulse.behaviour;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.MainAppBar;

/**
 * Animates the list of data relative to the top bar.
 */
public class FeedBehaviour extends AppBarLayout.ScrollingViewBehavior implements Animation.AnimationListener{
    private static final String TAG = FeedBehaviour.class.getSimpleName();
    /**
     * These edges are static, so all instances share them, and init rewrites them from the
     * adapter's space item height. MAX is half of MIN: a height of 240 gives MIN 240 and MAX 120,
     * and MAX is the cap for overScrollValue.
     */
    public static int MIN_OVER_SCROLL_EDGE;
    public static int MAX_OVER_SCROLL_EDGE;

    /**
     * Current overscroll in pixels, kept in the range 0..MAX_OVER_SCROLL_EDGE by onNestedScroll
     * and added to the space item's default height.
     */
    private int overScrollValue;
    private int previousOverScrollValue;
    private boolean isScrollingInAction;
    private boolean isScrollingDown;
    /**
     * -1 marks that no scroll event has been seen yet, which keeps the first event from collapsing
     * the app bar.
     */
    private int oldDy = -1;
    private RecyclerView rv;
    private PulsesFeedAdapter pulsesFeedAdapter;
    private boolean isItemAnimationInAction;
    private MainAppBar appBar;
    /**
     * True while collapseAppBar replays synthetic scrolls; during that time onNestedScroll skips
     * the superclass call.
     */
    boolean isRestoringAppBarState;

    public FeedBehaviour() {
    }

    public FeedBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caches the app bar on the first call and runs init on every pass; the behaviour depends only
     * on AppBarLayout views.
     */
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {

        if (appBar == null) {
            appBar = (MainAppBar) parent.findViewById(R.id.appbar);
        }
        init(parent);
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        init(parent);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    /**
     * Rebinds only when the adapter found at R.id.rv is a PulsesFeedAdapter that differs (by
     * equals) from the current one. In that case it registers this as the adapter's animation
     * listener and recomputes the static edges; otherwise the previous bindings stay.
     */
    private void init(CoordinatorLayout parent) {
        RecyclerView tempRv = (RecyclerView) parent.findViewById(R.id.rv);
        if (tempRv != null) {
            RecyclerView.Adapter tempAdapter = tempRv.getAdapter();
            if (tempAdapter != null && tempAdapter instanceof PulsesFeedAdapter) {
                if ((pulsesFeedAdapter == null) || (!pulsesFeedAdapter.equals(tempAdapter))) {
                    Utils.logd(TAG, "init because (" + ((pulsesFeedAdapter == null) ? "adapter not set"
                            : (!pulsesFeedAdapter.equals(tempAdapter)) ? "new adapter available" : "") + ")");
                    rv = tempRv;
                    pulsesFeedAdapter = (PulsesFeedAdapter) tempAdapter;
                    pulsesFeedAdapter.setCodeAnimateListener(this);
                    MIN_OVER_SCROLL_EDGE = pulsesFeedAdapter.getSpaceItemHeight();
                    MAX_OVER_SCROLL_EDGE = (int) (MIN_OVER_SCROLL_EDGE * 0.5f);
                }
            }
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed,
                               int dy, int dxUnconsumed, int dyUnconsumed) {

        isScrollingInAction = true;

        // A 30 px pull at the top (dyUnconsumed -30, dy 0) adds 30, and scrolling up by 20 (dy 20,
        // dyUnconsumed 0) subtracts 20. The result is then clamped to 0..MAX, so 90 + 30 with MAX
        // 100 gives 100.
        if (dyUnconsumed <= 0) { // top of the list reached
            overScrollValue += ((Math.abs(dyUnconsumed) - ((dy > 0) ? dy : 0)));

            overScrollValue = (overScrollValue < 0) ? 0 : overScrollValue;
            overScrollValue = (overScrollValue > MAX_OVER_SCROLL_EDGE) ? MAX_OVER_SCROLL_EDGE : overScrollValue;
        }
        // The space item is resized and the app bar updated only when the value changed, and only
        // for an adapter with the code reader.
        if ((previousOverScrollValue != overScrollValue) && pulsesFeedAdapter.isWithCodeReader()) {
            applyOverScrollBehaviour();
            // At the cap, the code input is shown and isItemAnimationInAction stays true until
            // onAnimationEnd; meanwhile onStopNestedScroll holds back the spring-back.
            if (overScrollValue == MAX_OVER_SCROLL_EDGE && !pulsesFeedAdapter.isUnlockItemVisible()) {
                isItemAnimationInAction = true;
                pulsesFeedAdapter.cancelHandler();
                pulsesFeedAdapter.showCodeInput();
            }

        }
        // Collapse steps reach the app bar only when there is no overscroll and the direction
        // matches the previous event, so the first event after a reversal is dropped.
        if (overScrollValue == 0 && (oldDy != -1) && isScrollingDown == (dy > 0)) {
            appBar.acceptCollapsing(dy);
        }
        oldDy = dy;

        isScrollingDown = (dy > 0);

        previousOverScrollValue = overScrollValue;

        // Synthetic calls from collapseAppBar pass null views, so they must not reach the
        // superclass.
        if (!isRestoringAppBarState) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dy, dxUnconsumed, dyUnconsumed);
        }
    }

    private void applyOverScrollBehaviour() {
        float percent = getOverScrollPercentage();
        setHeightForSpaceView();
        appBar.acceptOverscroll((int) percent);
    }

    /**
     * Position 0 is the space item, and its height becomes the adapter's default plus
     * overScrollValue, e.g. 240 + 60 = 300. If that item is not currently laid out, nothing
     * changes.
     */
    private void setHeightForSpaceView() {
        View view = rv.getLayoutManager().findViewByPosition(0);
        if (view != null && pulsesFeedAdapter != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view
                    .getLayoutParams();
            int defaultHeight = pulsesFeedAdapter.getSpaceItemHeight();
            layoutParams.height = defaultHeight + overScrollValue;
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }
    }

    /**
     * Animates overScrollValue from its current value down to 0 over 500 ms, resizing the space
     * item and updating the app bar percentage on each frame.
     */
    private void animateAutoIncrease() {
        ValueAnimator va = ValueAnimator.ofInt(overScrollValue, 0);
        int mDuration = 500; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                overScrollValue = (int) animation.getAnimatedValue();
                applyOverScrollBehaviour();
            }
        });
        if (!va.isStarted()) {
            va.start();
        }
    }

    /**
     * To get the scroll percentage
     */
    public float getOverScrollPercentage() {
        // For example, overScrollValue 60 with MAX_OVER_SCROLL_EDGE 120 gives 50.0;
        // applyOverScrollBehaviour truncates the result to an int.
        float percentValue = (overScrollValue * 100.0f) / (MAX_OVER_SCROLL_EDGE);
        return percentValue;
    }

    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);

        isScrollingInAction = false;

        // A leftover overscroll springs back unless the code input animation is running. That path
        // returns early, so no app bar snapping happens on the same stop.
        if (getOverScrollPercentage() != 0 && !isItemAnimationInAction) {
            if ((pulsesFeedAdapter != null) && (pulsesFeedAdapter.isWithCodeReader())) {
                animateAutoIncrease();
                return;
            }
        }

        if (appBar != null) {
            float appBarAutoOffset = appBar.getProgressBar().getCollapsePercent();

            // Only a partly collapsed bar is snapped. Deeper in the list (first visible position
            // above 1), it goes to the nearer state, so 30 shows the bar and 70 hides it; near the
            // top of the list, the bar is always shown.
            if (appBarAutoOffset > 0 && appBarAutoOffset < 100) {
                int firstPosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstPosition > 1) {
                    if (appBarAutoOffset <= 50) {
                        showAppBar(true);
                    } else {
                        hideAppBar(true);
                    }
                } else {
                    showAppBar(true);
                }
            }
        }
    }


    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, final View child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Accepts every nested scroll on any axis, after rebinding through init.
        init(coordinatorLayout);
        return true;
    }

    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, final View child, View target, float velocityX,
                                 float velocityY, boolean consumed) {
        // Returning false in both fling callbacks leaves flings to the scrolling view.
        return false;
    }


    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX,
                                    float velocityY) {
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs when the adapter's code animation ends. It clears the flag that held back the
        // spring-back and runs the spring-back now, unless a drag is still in progress, in which
        // case onStopNestedScroll will run it.
        isItemAnimationInAction = false;
        if (!isScrollingInAction) {
            animateAutoIncrease();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void showAppBar(boolean isAnimated) {
        collapseAppBar(isAnimated, true);
    }

    public void hideAppBar(boolean isAnimated) {
        collapseAppBar(isAnimated, false);
    }

    /**
     * Lets callers outside this class ask the adapter to refresh its space item.
     */
    public void updateFirstListItem() {
        if (pulsesFeedAdapter != null) {
            pulsesFeedAdapter.updateSpaceItem();
        }
    }

    /**
     * Does nothing unless the bar is at least partly collapsed. Each animation frame sends one
     * synthetic scroll of step pixels, negative to show the bar and positive to hide it; the
     * animated values 100..0 are never read. With a default height of 200, a smooth run uses 10 px
     * steps and a non-smooth run uses 200 px steps.
     */
    private void collapseAppBar(boolean isSmooth, final boolean isShow) {
        if (appBar != null) {
            if (appBar.getProgressBar().getCollapsePercent() > 0) {
                isRestoringAppBarState = true;

                final int step = appBar.getDefaultHeight() / (isSmooth ? 20 : 1); //smaller steps for a smooth transition
                ValueAnimator va = ValueAnimator.ofInt(100, 0);

                int mDuration = 200; //in millis
                va.setDuration(mDuration);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        onNestedScroll(null, null, null, 0, isShow ? -step : step, 0, 0);
                    }
                });
                va.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The flag is cleared on both end and cancel, so real scrolls reach the
                        // superclass again.
                        isRestoringAppBarState = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        isRestoringAppBarState = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                if (!va.isStarted()) {
                    va.start();
                }
            }
        }
    }
}
