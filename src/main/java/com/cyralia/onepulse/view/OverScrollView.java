/*
 * ScrollView with the over-scroll bounce decorator attached in every constructor. It reports
 * scroll offsets and vertical translation to an optional ScrollListener and doubles fling
 * velocity.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class OverScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int scrollY);
        void onOverScroll(float deltaY);
    }

    private ScrollListener scrollListener;

    public OverScrollView(Context context) {
        super(context);
        init();
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        OverScrollDecoratorHelper.setUpOverScroll(this);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Reports each new scroll offset before the superclass applies it.
        if (scrollListener != null) scrollListener.onScroll(scrollY);
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setTranslationY(float translationY) {
        // The over-scroll decorator moves the view by setting its translation, so this reports the
        // pull distance before applying it.
        if (scrollListener != null) scrollListener.onOverScroll(translationY);
        super.setTranslationY(translationY);
    }

    @Override
    public void fling(int velocityY) {
        // Doubles the fling speed.
        super.fling(velocityY * 2);
    }
}
