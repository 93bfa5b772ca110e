/*
 * Loads ShareHolder's two animation durations from the platform's integer resources. Subclass
 * bindings call the Context constructor before they bind their own views. unbind has nothing to
 * release.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

public class ShareHolder_ViewBinding implements Unbinder {
    /**
     * Kept only for callers that pass a View; it forwards with that view's Context.
     */
    @Deprecated
    public ShareHolder_ViewBinding(ShareHolder target, View source) {
        this(target, source.getContext());
    }

    public ShareHolder_ViewBinding(ShareHolder target, Context context) {

        Resources res = context.getResources();
        target.showAnimationDuration = res
                .getInteger(android.R.integer.config_mediumAnimTime);
        target.hideAnimationDuration = res
                .getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public void unbind() {
    }
}
