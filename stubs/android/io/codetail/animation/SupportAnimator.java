// Stand-in for io.codetail's circular reveal animator (1.x API), which no registry serves: wraps the platform's
// circular reveal Animator.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;

public class SupportAnimator {

    private final Animator animator;
    private final View target;
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;

    SupportAnimator(View target, int centerX, int centerY, float startRadius, float endRadius) {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        // Always the platform reveal, which needs API 21; the library draws its own reveal on
        // older versions.
        animator = android.view.ViewAnimationUtils.createCircularReveal(target, centerX, centerY, startRadius, endRadius);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public boolean isStarted() {
        return animator.isStarted();
    }

    public void cancel() {
        animator.cancel();
    }

    public void start() {
        animator.start();
    }

    /** The same reveal run backwards (from the end radius to the start one), with the same timing. */
    public SupportAnimator reverse() {
        SupportAnimator reversed = new SupportAnimator(target, centerX, centerY, endRadius, startRadius);
        reversed.animator.setInterpolator(animator.getInterpolator());
        reversed.animator.setDuration(animator.getDuration());
        return reversed;
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    public static abstract class SimpleAnimatorListener implements AnimatorListener {
        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationRepeat() {
        }
    }
}
