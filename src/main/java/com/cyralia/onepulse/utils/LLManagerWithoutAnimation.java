/*
 * A LinearLayoutManager that reports no support for predictive item animations, so RecyclerView
 * skips its pre-layout pass for them. Each constructor passes its arguments to the matching
 * superclass constructor.
 */
package com.cyralia.onepulse.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LLManagerWithoutAnimation extends LinearLayoutManager {

    public LLManagerWithoutAnimation(Context context) {
        super(context);
    }

    public LLManagerWithoutAnimation(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LLManagerWithoutAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
