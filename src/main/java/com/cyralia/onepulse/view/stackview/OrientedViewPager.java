/*
 * Keeps a window of adapter pages around the current item alive, places page i at i page sizes
 * along the axis, and moves between pages by scrolling the view itself. Touches seen by
 * onInterceptTouchEvent and onTouchEvent, or fakeDragBy calls, go through dragScrollBy, which
 * clamps to the existing pages and reports the position to the listener and transformer. On
 * release, settleAfterDrag picks a target page and setCurrentItemInternal scrolls there with a
 * Scroller stepped once per animation frame; completeScroll ends the settle, goes idle and
 * repopulates. Before the first layout, item changes are only recorded and onLayout makes the
 * first scroll.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A pager over a PagerAdapter whose pages lie side by side (HORIZONTAL) or one above the other
 * (VERTICAL), each the size of the pager. Page i starts at i page sizes along the axis; the scroll
 * position of item i is i page sizes plus the additional scroll offset. It takes the same listener
 * and page transformer as ViewPager: a page's transform position is its distance from the scroll
 * position in page sizes (0 in place, -1 one page before).
 * With the current position locked, drags and fake drags move the pages but always settle back on
 * the current item; only setCurrentItem changes it.
 */
public class OrientedViewPager extends ViewGroup {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * This is also the lowest limit setOffscreenPageLimit accepts; with 1, the current page and
     * one page on each side are kept, three pages at most.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 1;
    private static final int MAX_SETTLE_DURATION = 600; // ms
    /**
     * Both fling thresholds are in dp and are scaled by density in init: at density 2 a fling must
     * move more than 50 px and faster than 800 px/s.
     */
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dp
    private static final int MIN_FLING_VELOCITY = 400; // dp/s
    private static final int INVALID_POINTER = -1;

    /**
     * DEFAULT keeps the view's own child order; FORWARD and REVERSE are chosen in
     * setPageTransformer and used by getChildDrawingOrder.
     */
    private static final int DRAW_ORDER_DEFAULT = 0;
    private static final int DRAW_ORDER_FORWARD = 1;
    private static final int DRAW_ORDER_REVERSE = 2;

    /**
     * Items are kept sorted by this ascending position, so the first and last entries are the
     * lowest and highest pages that exist, which dragScrollBy and determineTargetPage use as
     * bounds.
     */
    private static final Comparator<ItemInfo> COMPARATOR = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            return lhs.position - rhs.position;
        }
    };

    /**
     * A quintic ease-out, (t - 1)^5 + 1: it maps 0 to 0 and 1 to 1, and already reaches 0.96875 at
     * t = 0.5, so a settle moves fast at first and slows into place.
     */
    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Pairs the object the adapter returned from instantiateItem with the position it was made
     * for; dataSetChanged rewrites the position when the adapter reports a move.
     */
    static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * The pages that exist now, sorted by position after every populate and dataSetChanged.
     */
    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private PagerAdapter adapter;
    private DataSetObserver observer;
    private Orientation orientation = Orientation.HORIZONTAL;
    private int curItem;
    private int offscreenPageLimit = DEFAULT_OFFSCREEN_PAGES;
    /**
     * The offset is truncated to whole pixels wherever a scroll position is built from it.
     */
    private float additionalScrollOffset;
    private boolean lockCurrentPosition;

    private Scroller scroller;
    /**
     * Stays true until onLayout runs; onAttachedToWindow and setOrientation set it again. While it
     * is true, setCurrentItemInternal only records the item and asks for a layout.
     */
    private boolean firstLayout = true;
    /**
     * True only while onMeasure runs populate, so addView and removeView use the in-layout
     * variants that do not request another layout.
     */
    private boolean inLayout;
    /**
     * Set by settleAfterDrag so that populate only records the new current item and leaves the
     * pages alone while the settle runs; completeScroll clears it before endScrollRunnable
     * repopulates.
     */
    private boolean populatePending;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private ViewPager.OnPageChangeListener onPageChangeListener;
    private ViewPager.PageTransformer pageTransformer;
    private int drawingOrder = DRAW_ORDER_DEFAULT;
    /**
     * The children sorted by page position for getChildDrawingOrder; it is cleared whenever a
     * child is added or removed and rebuilt on demand.
     */
    private final ArrayList<View> drawingOrderedChildren = new ArrayList<>();

    private boolean isBeingDragged;
    /**
     * Set when a gesture moves across the axis by more than the slop before it moves along it;
     * onInterceptTouchEvent then leaves the rest of that gesture to the children.
     */
    private boolean isUnableToDrag;
    private boolean fakeDragging;
    private int touchSlop;
    /**
     * lastMotion and initialMotion are coordinates along the axis, initialMotionOther is the
     * coordinate across it; all are taken from the active pointer.
     */
    private float lastMotion;
    private float initialMotion;
    private float initialMotionOther;
    private int activePointerId = INVALID_POINTER;
    private VelocityTracker velocityTracker;
    private int minimumVelocity;
    private int maximumVelocity;
    private int flingDistance;

    /**
     * Advances a settling scroll once per animation frame; it runs whether or not the pager is
     * being drawn.
     */
    private final Runnable scrollStepRunnable = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    /**
     * Runs when a settle has finished: it reports the idle state first, then populate creates and
     * destroys pages for the item the settle ended on.
     */
    private final Runnable endScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            populate();
        }
    };

    public OrientedViewPager(Context context) {
        super(context);
        init(context);
    }

    public OrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        scroller = new Scroller(context, INTERPOLATOR);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The paging slop is the platform's distance a finger must travel before a touch counts as
        // a page drag.
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
    }

    //region Axis helpers
    private boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    /**
     * The page size along the axis is the measured size less padding; it is 0 before the first
     * measure, which pageScrolled and transformPage check for.
     */
    private int getClientSize() {
        return isVertical()
                ? getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                : getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getScrollPos() {
        return isVertical() ? getScrollY() : getScrollX();
    }

    private void scrollToPos(int pos) {
        if (isVertical()) {
            scrollTo(0, pos);
        } else {
            scrollTo(pos, 0);
        }
    }

    private float primary(MotionEvent ev, int index) {
        return isVertical() ? ev.getY(index) : ev.getX(index);
    }

    private float other(MotionEvent ev, int index) {
        return isVertical() ? ev.getX(index) : ev.getY(index);
    }

    /**
     * For example, item 2 with a page size of 1000 and an additional offset of 37.8 rests at 2000
     * + 37 = 2037.
     */
    private int getDestScroll(int item) {
        return item * getClientSize() + (int) additionalScrollOffset;
    }
    //endregion

    //region Public API
    public void setOrientation(Orientation orientation) {
        // The scroll is reset to 0 and firstLayout set, so the next layout places the pages along
        // the new axis and jumps to the current item there.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            scrollTo(0, 0);
            firstLayout = true;
            requestLayout();
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        // Pages of the old adapter are destroyed inside one startUpdate and finishUpdate pair, and
        // the observer is unregistered so later changes of that adapter no longer reach this
        // pager.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
            curItem = 0;
            scrollTo(0, 0);
        }

        this.adapter = adapter;

        if (adapter != null) {
            // One observer is made once and reused for every later adapter.
            if (observer == null) {
                observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        dataSetChanged();
                    }
                };
            }
            adapter.registerDataSetObserver(observer);
            populatePending = false;
            // Before the first layout, onMeasure populates and onLayout scrolls; after it, pages
            // are made at once.
            if (firstLayout) {
                requestLayout();
            } else {
                populate();
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * Pages are drawn in order of position, the highest on top, or the reverse when
     * reverseDrawingOrder is set.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        boolean hasTransformer = transformer != null;
        // Pages are repopulated only when a transformer is added or removed, not when one
        // transformer replaces another.
        boolean needsPopulate = hasTransformer != (pageTransformer != null);
        pageTransformer = transformer;
        // Child drawing order is only switched on with a transformer, so getChildDrawingOrder is
        // used only then.
        setChildrenDrawingOrderEnabled(hasTransformer);
        if (hasTransformer) {
            drawingOrder = reverseDrawingOrder ? DRAW_ORDER_REVERSE : DRAW_ORDER_FORWARD;
        } else {
            drawingOrder = DRAW_ORDER_DEFAULT;
        }
        if (needsPopulate) {
            populate();
        }
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < DEFAULT_OFFSCREEN_PAGES) {
            limit = DEFAULT_OFFSCREEN_PAGES;
        }
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    public void setLockCurrentPosition(boolean lockCurrentPosition) {
        this.lockCurrentPosition = lockCurrentPosition;
    }

    public float getAdditionalScrollOffset() {
        return additionalScrollOffset;
    }

    /**
     * Shifts where every item rests by this many pixels along the axis. It takes effect with the
     * next scroll to an item.
     */
    public void setAdditionalScrollOffset(float additionalScrollOffset) {
        this.additionalScrollOffset = additionalScrollOffset;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public int getScrollState() {
        return scrollState;
    }

    public void setCurrentItem(int item) {
        populatePending = false;
        // The move is smooth only once the pager has been laid out; before that it cannot animate.
        setCurrentItemInternal(item, !firstLayout, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        populatePending = false;
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    /**
     * Scrolls to the resting position of item, which must already be the current item or become
     * it. dispatchSelected reports the item to the listener's onPageSelected.
     */
    public void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        // On the smooth path onPageSelected is called after the settle starts; on the jump path it
        // is called first, then completeScroll(false) ends any running settle before the pages are
        // moved and reported.
        int dest = getDestScroll(item);
        if (smoothScroll) {
            smoothScrollToPos(dest, velocity);
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
        } else {
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
            completeScroll(false);
            scrollToPos(dest);
            pageScrolled(dest);
        }
    }

    /**
     * Like scrollBy, but smooth: x and y are pixels to move from the current scroll position. Only
     * the one along the orientation is used.
     */
    public void smoothScrollTo(int x, int y) {
        // For example, in VERTICAL with the scroll at 500, smoothScrollTo(0, 200) settles at 700;
        // velocity 0 means the duration comes from the distance alone.
        smoothScrollToPos(getScrollPos() + (isVertical() ? y : x), 0);
    }

    public boolean isFakeDragging() {
        return fakeDragging;
    }

    /**
     * Starts a drag driven by fakeDragBy instead of touches. Refused while a touch drag runs.
     */
    public boolean beginFakeDrag() {
        if (isBeingDragged) {
            return false;
        }
        fakeDragging = true;
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
        // Both positions start at 0, so lastMotion minus initialMotion is the total distance the
        // fake drag has moved.
        initialMotion = lastMotion = 0;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        long time = SystemClock.uptimeMillis();
        // A synthetic down event at 0 gives the velocity tracker a starting point for the moves
        // fakeDragBy records.
        MotionEvent ev = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
        velocityTracker.addMovement(ev);
        ev.recycle();
        return true;
    }

    /**
     * Moves the pages by offset pixels, as a finger moving that far along the axis would: a
     * negative offset scrolls toward higher positions.
     */
    public void fakeDragBy(float offset) {
        if (!fakeDragging) {
            throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
        }
        if (adapter == null) {
            return;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        lastMotion += offset;
        // The scroll goes against the finger: fakeDragBy(-30) scrolls 30 px toward higher
        // positions, within the pages that exist.
        dragScrollBy(-offset);
        long time = SystemClock.uptimeMillis();
        // The move is recorded at the running position on the axis, so endFakeDrag gets a velocity
        // from the sum of all offsets.
        MotionEvent ev = MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE,
                isVertical() ? 0 : lastMotion, isVertical() ? lastMotion : 0, 0);
        velocityTracker.addMovement(ev);
        ev.recycle();
    }

    /**
     * Ends the fake drag and settles on the page the drag (and its speed) points to.
     */
    public void endFakeDrag() {
        if (!fakeDragging) {
            throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
        }
        if (adapter != null && velocityTracker != null) {
            // Velocity is in pixels per second, capped at the platform's maximum fling velocity.
            velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
            int velocity = (int) (isVertical() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
            settleAfterDrag(velocity, (int) (lastMotion - initialMotion));
        }
        // The tracker is recycled here, so the next drag obtains a new one.
        endDrag();
        fakeDragging = false;
    }
    //endregion

    //region Items
    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        // Without an adapter or with an empty one there is nothing to select.
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Unless always is set, selecting the current item again does nothing once pages exist;
        // settleAfterDrag and dataSetChanged pass always so the scroll still runs.
        if (!always && curItem == item && items.size() != 0) {
            return;
        }
        // Out-of-range items are clamped: with 5 pages, item -2 becomes 0 and item 7 becomes 4.
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getCount()) {
            item = adapter.getCount() - 1;
        }
        // Whether to report a selection is decided before curItem changes.
        boolean dispatchSelected = curItem != item;
        if (firstLayout) {
            // Not laid out yet: the first layout scrolls to the item.
            curItem = item;
            if (dispatchSelected && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
            requestLayout();
        } else {
            // Pages around the target are made first so there is something to scroll to; while
            // populatePending is set, populate only records curItem.
            populate(item);
            scrollToItem(item, smoothScroll, velocity, dispatchSelected);
        }
    }

    void populate() {
        populate(curItem);
    }

    /**
     * Makes item current and keeps the pages within the offscreen limit of it: pages further away
     * are destroyed, missing ones are instantiated by the adapter.
     */
    void populate(int newCurrentItem) {
        // curItem is recorded even when the rest is skipped, so a later populate uses it.
        curItem = newCurrentItem;
        // Without a window token the pager is not attached; the first measure after attaching
        // makes the pages.
        if (adapter == null || populatePending || getWindowToken() == null) {
            return;
        }
        adapter.startUpdate(this);
        int count = adapter.getCount();
        // For example, with 5 pages, limit 1 and current item 4, the window is 3 to 4; with
        // current item 0 it is 0 to 1.
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(count - 1, curItem + offscreenPageLimit);

        // Walking backwards keeps indexes valid while entries are removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = adapter.instantiateItem(this, pos);
                items.add(ii);
            }
        }
        // New pages are appended at the end, so the list is sorted again by position.
        Collections.sort(items, COMPARATOR);

        ItemInfo current = infoForPosition(curItem);
        adapter.setPrimaryItem(this, curItem, current != null ? current.object : null);
        adapter.finishUpdate(this);
        sortChildDrawingOrder();
    }

    /**
     * Asks the adapter where each existing page went. Pages are also repopulated when the window
     * could hold more pages than exist and the adapter has more: with limit 1, two pages and a
     * count of 5, 2 < 3 and 2 < 5.
     */
    private void dataSetChanged() {
        int count = adapter.getCount();
        boolean needPopulate = items.size() < offscreenPageLimit * 2 + 1 && items.size() < count;
        int newCurrItem = curItem;
        boolean isUpdating = false;
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = items.get(i);
            int newPos = adapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            // A page reported as gone is destroyed and i is stepped back because the list shifted.
            // If it was the current page, the same index stays current, clamped to the new count:
            // index 4 with 4 pages left becomes 3.
            if (newPos == PagerAdapter.POSITION_NONE) {
                items.remove(i);
                i--;
                if (!isUpdating) {
                    adapter.startUpdate(this);
                    isUpdating = true;
                }
                adapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
                if (curItem == ii.position) {
                    newCurrItem = Math.max(0, Math.min(curItem, count - 1));
                }
                continue;
            }
            // A moved page keeps its object and takes the new position; if it was current, the
            // current item follows it.
            if (ii.position != newPos) {
                if (ii.position == curItem) {
                    newCurrItem = newPos;
                }
                ii.position = newPos;
                needPopulate = true;
            }
        }
        if (isUpdating) {
            adapter.finishUpdate(this);
        }
        Collections.sort(items, COMPARATOR);
        // A current item past the end of a shrunken adapter moves to the last page.
        if (curItem >= count && count > 0) {
            newCurrItem = count - 1;
            needPopulate = true;
        }
        if (needPopulate) {
            // always is passed so the jump runs even when the index is unchanged.
            setCurrentItemInternal(newCurrItem, false, true, 0);
            requestLayout();
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * The lookup is linear over the existing pages and asks the adapter whether the view belongs
     * to each object.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }
    //endregion

    //region Drawing order
    private void sortChildDrawingOrder() {
        // Records each child's page position, or -1 when it belongs to no page, and its child
        // index, then sorts by position. With no transformer the cache stays empty and nothing is
        // recorded.
        drawingOrderedChildren.clear();
        if (drawingOrder == DRAW_ORDER_DEFAULT) {
            return;
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            ItemInfo ii = adapter != null ? infoForChild(child) : null;
            lp.position = ii != null ? ii.position : -1;
            lp.childIndex = i;
            drawingOrderedChildren.add(child);
        }
        Collections.sort(drawingOrderedChildren, new Comparator<View>() {
            @Override
            public int compare(View lhs, View rhs) {
                return ((LayoutParams) lhs.getLayoutParams()).position - ((LayoutParams) rhs.getLayoutParams()).position;
            }
        });
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The cache is rebuilt when children were added or removed; if it still does not match,
        // the natural order is used.
        if (drawingOrderedChildren.size() != childCount) {
            sortChildDrawingOrder();
        }
        if (drawingOrderedChildren.size() != childCount) {
            return i;
        }
        // Later children are drawn on top. With children 0, 1 and 2 holding pages 2, 0 and 1,
        // FORWARD draws child 1, then 2, then 0, so page 2 ends on top; REVERSE draws them the
        // other way round.
        int index = drawingOrder == DRAW_ORDER_REVERSE ? childCount - 1 - i : i;
        return ((LayoutParams) drawingOrderedChildren.get(index).getLayoutParams()).childIndex;
    }
    //endregion

    //region Children and layout
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any params given are replaced by this pager's own LayoutParams, so the page fills the
        // pager.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        drawingOrderedChildren.clear();
        // A page added while onMeasure populates is flagged so onLayout measures it at full page
        // size before placing it.
        if (inLayout) {
            ((LayoutParams) params).needsMeasure = true;
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        drawingOrderedChildren.clear();
        if (inLayout) {
            removeViewInLayout(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After attaching, the next layout jumps to the current item again.
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Posted settle steps and the end callback are dropped, and the scroller stops, so nothing
        // runs against a detached view.
        removeCallbacks(endScrollRunnable);
        removeCallbacks(scrollStepRunnable);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the size its parent gives it; getDefaultSize with a minimum of 0 gives 0
        // when the size is unspecified.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // Pages are made before measuring, so new pages are among the children measured below.
        inLayout = true;
        populate();
        inLayout = false;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a change along the axis matters: if the width goes from 1000 to 800 in HORIZONTAL,
        // item 2 jumps from 2000 to 1600, plus the additional offset.
        boolean changed = isVertical() ? h != oldh : w != oldw;
        if (changed && !firstLayout) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            completeScroll(false);
            scrollToPos(getDestScroll(curItem));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        int size = isVertical() ? height : width;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A child that belongs to no page is not placed.
            ItemInfo ii = infoForChild(child);
            if (ii == null) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.needsMeasure) {
                lp.needsMeasure = false;
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // Page 3 with a page size of 1000 starts 3000 px after the padding along the axis.
            int offset = ii.position * size;
            int left = getPaddingLeft() + (isVertical() ? 0 : offset);
            int top = getPaddingTop() + (isVertical() ? offset : 0);
            child.layout(left, top, left + width, top + height);
        }
        // The first layout jumps to the current item without animation and without onPageSelected;
        // later layouts only transform pages that have not been transformed yet.
        if (firstLayout) {
            scrollToItem(curItem, false, 0, false);
        } else {
            transformNewPages();
        }
        firstLayout = false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Pages always fill the pager; the sizes given in a page's layout are ignored.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * position and childIndex are only filled in by sortChildDrawingOrder while a transformer
         * is set; transformed becomes true the first time the page is transformed.
         */
        boolean needsMeasure;
        boolean transformed;
        int position;
        int childIndex;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
    //endregion

    //region Scrolling
    private void setScrollState(int newState) {
        // The listener hears only real changes of state.
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    private void smoothScrollToPos(int dest, int velocity) {
        if (getChildCount() == 0) {
            return;
        }
        // While a settle runs, the new one starts from the scroller's current value rather than
        // the view's scroll, which may lag behind it.
        int current = scroller.isFinished() ? getScrollPos()
                : (isVertical() ? scroller.getCurrY() : scroller.getCurrX());
        scroller.abortAnimation();
        int delta = dest - current;
        // Already at the destination: any running settle is ended, pages are made and the pager
        // goes idle without animating.
        if (delta == 0) {
            scrollToPos(dest);
            completeScroll(false);
            populate();
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(ViewPager.SCROLL_STATE_SETTLING);

        // With a page size of 1000 and no velocity, a delta of 1000 takes (1 + 1) * 100 = 200 ms.
        // With a delta of 500 at 5000 px/s, the distance is 500 + 500 * sin(0) = 500, giving 4 *
        // 100 = 400 ms; at 2000 px/s it would be 1000 ms, capped to 600.
        int size = Math.max(1, getClientSize());
        int halfSize = size / 2;
        float distanceRatio = Math.min(1f, Math.abs(delta) / (float) size);
        float distance = halfSize + halfSize * distanceInfluenceForSnapDuration(distanceRatio);
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            duration = (int) ((Math.abs(delta) / (float) size + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);

        if (isVertical()) {
            scroller.startScroll(0, current, 0, delta, duration);
        } else {
            scroller.startScroll(current, 0, delta, 0, duration);
        }
        removeCallbacks(scrollStepRunnable);
        // Removing first keeps a single chain of steps; the first step runs on the next animation
        // frame.
        ViewCompat.postOnAnimation(this, scrollStepRunnable);
    }

    /**
     * Maps a distance ratio of 0 to 1 onto sin((f - 0.5) * 0.3 * PI / 2), from about -0.233 to
     * 0.233; at f = 1 the distance used for a page of 1000 is 500 + 500 * 0.233, about 617.
     */
    private float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f;
        f *= 0.3f * (float) Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    private void stepScroll() {
        // A touch that catches the pages changes the state, and the chain stops here.
        if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            return;
        }
        // Each step moves to the scroller's value and posts the next step; once the scroller is
        // done, the settle is completed.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldPos = getScrollPos();
            int pos = isVertical() ? scroller.getCurrY() : scroller.getCurrX();
            if (oldPos != pos) {
                scrollToPos(pos);
                pageScrolled(pos);
            }
            ViewCompat.postOnAnimation(this, scrollStepRunnable);
            return;
        }
        completeScroll(true);
    }

    private void completeScroll(boolean postEvents) {
        // Only a running settle needs finishing; abortAnimation moves the scroller to its final
        // position, and the pages are jumped there.
        boolean needPopulate = scrollState == ViewPager.SCROLL_STATE_SETTLING;
        if (needPopulate) {
            scroller.abortAnimation();
            int oldPos = getScrollPos();
            int pos = isVertical() ? scroller.getCurrY() : scroller.getCurrX();
            if (oldPos != pos) {
                scrollToPos(pos);
                pageScrolled(pos);
            }
        }
        populatePending = false;
        if (needPopulate) {
            // From stepScroll the end is reported on the next animation frame; other callers get
            // it at once.
            if (postEvents) {
                ViewCompat.postOnAnimation(this, endScrollRunnable);
            } else {
                endScrollRunnable.run();
            }
        }
    }

    /**
     * Reports the scroll position as a page and offset to the listener, and transforms the pages.
     */
    private void pageScrolled(int pos) {
        int size = getClientSize();
        if (size <= 0) {
            return;
        }
        // A scroll of 2300 with a page size of 1000 reports page 2, offset 0.3 and 300 pixels; a
        // scroll of -150 reports page -1 and offset 0.85.
        float scrollOffset = (float) pos / size;
        int position = (int) Math.floor(scrollOffset);
        float offset = scrollOffset - position;
        int offsetPixels = (int) (offset * size);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
        transformPages();
    }

    private void transformPages() {
        for (int i = 0; i < getChildCount(); i++) {
            transformPage(getChildAt(i));
        }
    }

    /**
     * Pages added since the last scroll get their transform at layout; the others keep theirs
     * until the pages move.
     */
    private void transformNewPages() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!((LayoutParams) child.getLayoutParams()).transformed) {
                transformPage(child);
            }
        }
    }

    private void transformPage(View child) {
        int size = getClientSize();
        if (pageTransformer == null || size <= 0) {
            return;
        }
        // A page at 3000 with the scroll at 2500 and size 1000 gets position 0.5, half a page
        // after the scroll position.
        int start = isVertical() ? child.getTop() - getPaddingTop() : child.getLeft() - getPaddingLeft();
        float transformPos = (float) (start - getScrollPos()) / size;
        ((LayoutParams) child.getLayoutParams()).transformed = true;
        pageTransformer.transformPage(child, transformPos);
    }

    /**
     * Scrolls by delta pixels within the pages that exist.
     */
    private void dragScrollBy(float delta) {
        // The scroll is clamped to the resting positions of the first and last existing pages:
        // with pages 1 to 3 and size 1000, to 1000 through 3000 plus the additional offset.
        int size = getClientSize();
        float oldScroll = getScrollPos();
        float scroll = oldScroll + delta;
        if (!items.isEmpty()) {
            float lowerBound = items.get(0).position * size + (int) additionalScrollOffset;
            float upperBound = items.get(items.size() - 1).position * size + (int) additionalScrollOffset;
            scroll = Math.max(lowerBound, Math.min(upperBound, scroll));
        }
        // The fraction not scrolled is kept for the next move.
        lastMotion += scroll - (int) scroll;
        scrollToPos((int) scroll);
        pageScrolled((int) scroll);
    }

    private void settleAfterDrag(int velocity, int totalDelta) {
        // While the settle runs, pages are not created or destroyed; the end of the settle
        // repopulates.
        populatePending = true;
        int size = Math.max(1, getClientSize());
        // A scroll of 2300 with a page size of 1000 gives current page 2 and page offset 0.3.
        float pageOffsetF = (float) getScrollPos() / size;
        int currentPage = (int) Math.floor(pageOffsetF);
        float pageOffset = pageOffsetF - currentPage;
        int nextPage = determineTargetPage(currentPage, pageOffset, velocity, totalDelta);
        setCurrentItemInternal(nextPage, true, true, velocity);
    }

    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int delta) {
        // A locked pager always settles back on the current item.
        if (lockCurrentPosition) {
            return curItem;
        }
        int targetPage;
        // A fling must pass both thresholds. A positive velocity, the finger moving toward lower
        // positions, picks the page at or before the scroll; a negative one picks the next: at
        // 2300, page 2 or 3.
        if (Math.abs(delta) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            // Without a fling, a drag of at least 60% of a page is needed either way. From item 2
            // at offset 0.6, 0.6 + 0.4 gives page 3; back from item 3 at offset 0.3, 0.3 + 0.6
            // still gives page 2, while 0.5 + 0.6 stays on 3.
            float truncator = currentPage >= curItem ? 0.4f : 0.6f;
            targetPage = currentPage + (int) (pageOffset + truncator);
        }
        if (!items.isEmpty()) {
            // The target is kept within the pages that exist.
            targetPage = Math.max(items.get(0).position, Math.min(targetPage, items.get(items.size() - 1).position));
        }
        return targetPage;
    }
    //endregion

    //region Touch
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // The end of a gesture clears drag state and is never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        // After the down event, a drag already started or a gesture given up is decided at once
        // without looking at the move.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isBeingDragged) {
                return true;
            }
            if (isUnableToDrag) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float p = primary(ev, index);
                float diff = Math.abs(p - lastMotion);
                float otherDiff = Math.abs(other(ev, index) - initialMotionOther);
                // A drag starts only when the move along the axis passes the slop and is more than
                // twice the move across it; a move across that passes the slop first leaves the
                // gesture to the children.
                if (diff > touchSlop && diff * 0.5f > otherDiff) {
                    startDrag(p);
                } else if (otherDiff > touchSlop) {
                    isUnableToDrag = true;
                }
                // Once a drag starts, the pages follow within the same event.
                if (isBeingDragged) {
                    float delta = lastMotion - p;
                    lastMotion = p;
                    dragScrollBy(delta);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastMotion = initialMotion = primary(ev, 0);
                initialMotionOther = other(ev, 0);
                activePointerId = ev.getPointerId(0);
                isUnableToDrag = false;
                scroller.computeScrollOffset();
                // A down event during a settle stops it where the scroller is, makes the pages and
                // starts a drag straight away.
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    // A touch during settling catches the pages.
                    scroller.abortAnimation();
                    populatePending = false;
                    populate();
                    isBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent();
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll(false);
                    isBeingDragged = false;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        // Every event seen here is recorded, so the velocity at release includes moves made before
        // the drag started.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Returning true takes the rest of the gesture from the children.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Real touches are swallowed while a fake drag runs.
        if (fakeDragging) {
            return true;
        }
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A down event on the pager itself stops any settle and makes the pages; the drag
                // starts later once a move passes the slop.
                scroller.abortAnimation();
                populatePending = false;
                populate();
                lastMotion = initialMotion = primary(ev, 0);
                initialMotionOther = other(ev, 0);
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    endDrag();
                    break;
                }
                float p = primary(ev, index);
                if (!isBeingDragged) {
                    float diff = Math.abs(p - lastMotion);
                    float otherDiff = Math.abs(other(ev, index) - initialMotionOther);
                    // Here a move along the axis only has to pass the slop and be larger than the
                    // move across it.
                    if (diff > touchSlop && diff > otherDiff) {
                        startDrag(p);
                    }
                }
                if (isBeingDragged) {
                    float delta = lastMotion - p;
                    lastMotion = p;
                    dragScrollBy(delta);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isBeingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) (isVertical() ? velocityTracker.getYVelocity(activePointerId)
                            : velocityTracker.getXVelocity(activePointerId));
                    int index = ev.findPointerIndex(activePointerId);
                    // If the active pointer is no longer in the event, the last recorded position
                    // stands in for the total distance.
                    float p = index >= 0 ? primary(ev, index) : lastMotion;
                    settleAfterDrag(velocity, (int) (p - initialMotion));
                }
                endDrag();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (isBeingDragged) {
                    // A cancelled drag settles smoothly back on the current item.
                    scrollToItem(curItem, true, 0, false);
                }
                endDrag();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                // The new finger becomes the active pointer and lastMotion is reset to it, so the
                // pages do not jump.
                lastMotion = primary(ev, index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                // The remaining active pointer's position becomes the base for the next move.
                int index = ev.findPointerIndex(activePointerId);
                if (index >= 0) {
                    lastMotion = primary(ev, index);
                }
                break;
            }
        }
        return true;
    }

    /**
     * For example, with initialMotion 100 and a slop of 16, a drag first seen at 130 sets
     * lastMotion to 116, so the first scroll is 14 px.
     */
    private void startDrag(float p) {
        isBeingDragged = true;
        requestParentDisallowInterceptTouchEvent();
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
        // The drag starts at the slop's edge, so the pages don't jump by the slop.
        lastMotion = p - initialMotion > 0 ? initialMotion + touchSlop : initialMotion - touchSlop;
    }

    private void requestParentDisallowInterceptTouchEvent() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * When the active pointer lifts, the other of the first two pointers takes over, and the
     * tracker is cleared so its speed is not mixed with the lifted pointer's.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotion = primary(ev, newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * The tracker is recycled and dropped, and the pointer is forgotten, so every gesture starts
     * from a clean state.
     */
    private void endDrag() {
        isBeingDragged = false;
        isUnableToDrag = false;
        activePointerId = INVALID_POINTER;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    //endregion
}
