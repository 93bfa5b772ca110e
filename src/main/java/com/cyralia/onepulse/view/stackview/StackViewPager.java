/*
 * Vertical pager for the card stack. It opens on its last page and can hand touch input to another
 * view: while paging is disabled, vertical drags scroll the view given to setScrollableView.
 * Paging can be locked so that setScrollable calls are ignored.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

public class StackViewPager extends OrientedViewPager {

    private static final String TAG = StackViewPager.class.getSimpleName();

    /**
     * Last touch Y while drags are forwarded; 0 means unset, so the next event records its Y and
     * scrolls by 0.
     */
    private float mLastTouchY;
    private boolean isScrollable = true;
    private boolean isLockScroll;
    private boolean lockScrollWhenIdle = false;
    private boolean lockScrollWhileSettle = false;
    private View scrollableView;

    public boolean preventScroll = false;


    public StackViewPager(Context context) {
        super(context);
    }

    public StackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        // Ignored while locked; resetting mLastTouchY makes the next forwarded drag start fresh.
        if (!this.isLockScroll) {
            this.isScrollable = scrollable;
            mLastTouchY = 0;
        }
    }

    public void setLockScroll(boolean isLockScroll) {
        this.isLockScroll = isLockScroll;
    }

    public void setLockScrollWhenIdle(boolean lockScrollWhenIdle) {
        this.lockScrollWhenIdle = lockScrollWhenIdle;
    }

    public boolean isLockScrollWhileSettle() {
        return lockScrollWhileSettle;
    }

    public void setLockScrollWhileSettle(boolean lockScrollWhileSettle) {
        this.lockScrollWhileSettle = lockScrollWhileSettle;
    }

    public boolean isLockScrollWhenIdle() {
        return lockScrollWhenIdle;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts on the last page, so the adapter must not be null; an empty adapter requests item
        // -1.
        setCurrentItem(adapter.getCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While not scrollable, the pager never intercepts, so child views receive the whole
        // gesture.
        return this.isScrollable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While paging is disabled, vertical drags scroll the attached view instead
        if (!this.isScrollable && scrollableView != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                    || (mLastTouchY == 0 && ev.getY() != 0)) {
                mLastTouchY = ev.getY();
            }

            float currentY = ev.getY();
            // dy is positive when the finger moves up. For example, moving from 500 to 480 scrolls
            // the view by 20px; the int cast drops sub-pixel movement on each event.
            float dy = mLastTouchY - currentY;
            mLastTouchY = currentY;

            if (scrollableView != null)
                scrollableView.scrollBy(0, (int) dy);

            return true;
        }
        // Otherwise, while not scrollable, the pager itself never consumes the event.
        return this.isScrollable && super.onTouchEvent(ev);
    }

    public interface OnScrollStateChangeListener {
        void onScrollStateChanged(int state);
    }
}
