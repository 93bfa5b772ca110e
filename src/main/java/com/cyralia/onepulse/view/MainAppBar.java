/*
 * Shrinks and restores the app bar's toolbar as content scrolls, and shrinks a striped progress
 * bar in step with it. onFinishInflate reads the toolbar and its heights. setProgressBar must run
 * before acceptCollapsing, acceptOverscroll or the state setters, because they use the progress
 * bar and its layout params. Each acceptCollapsing call first resizes the progress bar from the
 * current collapse percentage, then changes the toolbar height by the scroll delta.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;

public class MainAppBar extends AppBarLayout {
    private static final String TAG = MainAppBar.class.getSimpleName();

    /**
     * Running sum of negated scroll deltas; oldDy keeps its value from the previous
     * acceptCollapsing call.
     */
    private int currentDy;
    private int oldDy;

    private int progressBarHeightDefault;
    private int progressBarHeightCollapsed;

    private int toolbarHeight;
    private int toolbarHeightDefault;
    private int toolbarHeightCollapsed;

    private Toolbar toolbar;
    private StripedProgressBar progressBar;
    private LayoutParams toolBarLayoutParams;
    private FrameLayout.LayoutParams progressBarLayoutParams;

    public MainAppBar(Context context) {
        super(context);
    }

    public MainAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(StripedProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressBarLayoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        this.progressBarHeightDefault = getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
        // Collapsed height is 15% of the default, truncated, so 20 px gives 3 px.
        this.progressBarHeightCollapsed = (int) (progressBarHeightDefault * 0.15f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolBarLayoutParams = (LayoutParams) toolbar.getLayoutParams();

        toolbarHeightDefault = getResources().getDimensionPixelSize(R.dimen.actionBarHeight);
        // Collapsed toolbar is 55% of the default, truncated, so 56 px gives 30 px; the toolbar
        // starts fully expanded.
        toolbarHeightCollapsed = (int) (toolbarHeightDefault * 0.55f);
        toolbarHeight = toolbarHeightDefault;
    }

    public void acceptOverscroll(int logPosition) {
        progressBar.setOverScrollPercent(logPosition);
    }

    public void acceptCollapsing(int dy) {
        applyProgressBarCollapse();

        currentDy -= dy;
        // oldDy equals the previous currentDy, so this is true exactly when dy is positive.
        boolean isCollapsing = currentDy < oldDy;

        if (isCollapsing) {
            if (toolbarHeight > toolbarHeightCollapsed) {
                // The new height is the measured toolbar height minus the delta, clamped at the
                // collapsed height; this branch runs only while the toolbar is above it.
                toolbarHeight = toolbar.getHeight() - dy;
                if (toolbarHeight < toolbarHeightCollapsed) {
                    toolbarHeight = toolbarHeightCollapsed;
                } else if (toolbarHeight < 0) {
                    toolbarHeight = 0;
                }
                applyToolbarCollapse();
            }
        } else {
            if (toolbarHeight < toolbarHeightDefault) {
                // A negative dy grows the toolbar, capped at the default height.
                toolbarHeight = toolbar.getHeight() - dy;
                if (toolbarHeight > toolbarHeightDefault) {
                    toolbarHeight = toolbarHeightDefault;
                }
                applyToolbarCollapse();
            }
        }

        oldDy = currentDy;
    }

    private void applyToolbarCollapse() {
        toolBarLayoutParams.height = toolbarHeight;
        toolbar.setLayoutParams(toolBarLayoutParams);
        toolbar.requestLayout();
        requestLayout();
    }

    public int getDefaultHeight() {
        return progressBarHeightDefault + toolbarHeightDefault + getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
    }

    private void applyProgressBarCollapse() {
        float ratio = getCurrentCollapsePercentage();
        // Maps the collapse percentage linearly onto height: default 20, collapsed 3 and 50% give
        // 20 - 0.17 * 50 = 11.5, applied as 11.
        float height = progressBarHeightDefault - (((progressBarHeightDefault - progressBarHeightCollapsed) / 100.0f) * ratio);
        if (height > progressBarHeightDefault) {
            height = progressBarHeightDefault;
        } else if (height < progressBarHeightCollapsed) {
            height = progressBarHeightCollapsed;
        }

        // Skips the update when the height already matches, which avoids repeated layout requests.
        if (progressBarLayoutParams.height == height) return;

        Utils.logd(TAG, "onSizeChanged. " + ratio + "% | " + height);

        if (progressBar.isInDefaultState()) {
            progressBar.collapse(ratio);
            applyProgressBarHeightChanges((int) height);
        }
    }

    private void applyProgressBarHeightChanges(int height) {
        progressBarLayoutParams.height = height;
        progressBar.setLayoutParams(progressBarLayoutParams);
        progressBar.requestLayout();
    }

    public void setCollapsedProgressBarState() {
        applyProgressBarHeightChanges(progressBarHeightCollapsed);
        progressBar.setState(-1);
    }

    public void setDefaultProgressBarState() {
        applyProgressBarHeightChanges(progressBarHeightDefault);
        progressBar.setState(0);
    }

    public float getCurrentCollapsePercentage() {
        // Computed in ints before widening, so the result is truncated: default 56, collapsed 30
        // and height 43 give 1300 / 26 = 50; 0 is fully expanded.
        return (toolbarHeightDefault - toolbarHeight) * 100 / (toolbarHeightDefault - toolbarHeightCollapsed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Puts the progress bar's top at y = h, the bar's new height; skipped until setProgressBar
        // is called.
        if (progressBar != null) progressBar.setY(h);
    }

    public StripedProgressBar getProgressBar() {
        return progressBar;
    }
}
