package com.cyralia.onepulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off.
 */
public class LockableViewPager extends ViewPager {

    private static final String TAG = LockableViewPager.class.getSimpleName();
    private boolean mScrollable = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the scrolling state of the {@link ViewPager}.
     *
     * @param scrollable If false scrolling will be disabled.
     *                   If true scrolling will be allowed.
     */
    public void setScrollingEnabled(final boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * Check is scrolling is enabled for the {@link ViewPager}.
     *
     * @return True if scrolling is enabled. False if scrolling is disabled.
     */
    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int action = event.getAction();

        // When locked, ACTION_DOWN is refused, so the rest of that gesture is not delivered here.
        if (action == MotionEvent.ACTION_DOWN) {
            if (mScrollable) {
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // When locked it never intercepts, so children keep their touches.
        return mScrollable && super.onInterceptTouchEvent(event);

    }
}
