// Stand-in for io.codetail's ViewAnimationUtils (1.x API), which no registry serves: delegates to
// android.view.ViewAnimationUtils.createCircularReveal.
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius,
                                                       float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
