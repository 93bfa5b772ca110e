/*
 * Copies the platform's medium and short animation durations into a PulseAdapter's show and hide
 * duration fields; no views or listeners are held, so unbind has nothing to release.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

public class PulseAdapter_ViewBinding implements Unbinder {

    @Deprecated
    public PulseAdapter_ViewBinding(PulseAdapter target, View source) {
        // Only the view's context is used, to reach the same resources.
        this(target, source.getContext());
    }

    public PulseAdapter_ViewBinding(PulseAdapter target, Context context) {
        Resources res = context.getResources();
        target.showAnimationDuration = res.getInteger(android.R.integer.config_mediumAnimTime);
        target.hideAnimationDuration = res.getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public void unbind() {
    }
}
