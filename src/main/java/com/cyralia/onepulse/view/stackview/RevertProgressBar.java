/*
 * A striped progress bar that can animate backwards and keep its level label following the
 * shrinking bar. startRevert drives progress from 100 to 0 over 500 ms. A forward
 * calculateAndProgress cancels any running revert first. drawText fades the level labels and XP
 * text as collapsePercent grows and scales the XP text with overScrollWithVelocity.
 */
package com.cyralia.onepulse.view.stackview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.cyralia.onepulse.view.StripedProgressBar;

public class RevertProgressBar extends StripedProgressBar {

    private boolean revertAnim = false;

    private ValueAnimator revertAnimator;

    public RevertProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void calculateAndProgress(float currentXP, float diffXP, float localTargetXP, Animator.AnimatorListener listener) {
        if (revertAnimator != null) {
            revertAnimator.cancel();
            revertAnimator = null;
        }
        revertAnim = false;
        super.calculateAndProgress(currentXP, diffXP, localTargetXP, listener);
    }

    public void startRevert() {
        if (revertAnimator != null) {
            revertAnimator.cancel();
        }
        // Set after cancelling the old animator, because that cancel fires its end listener, which
        // clears revertAnim.
        revertAnim = true;
        ValueAnimator animator = ValueAnimator.ofInt(100, 0);
        revertAnimator = animator;
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setProgress(value, false, null);
            }
        });
        animator.addListener(new EndAnimation() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled older animator still ends through here; the identity check keeps it
                // from clearing the state of its replacement.
                if (revertAnimator != animation) {
                    return;
                }
                revertAnimator = null;
                revertAnim = false;
            }
        });
        if (!animator.isStarted()) {
            animator.start();
        }
    }


    /**
     * Example: maxWidth 300 and progress 40 give 120.
     */
    private float calculateWidthForText(float maxWidth) {
        return maxWidth * progress / 100;
    }

    @Override
    protected void drawText(Canvas canvas) {
        int y = getHeight() / 2;
        int alpha = 255;
        int alphaXpTxt = 255;

        if (collapsePercent > 0) {
            // Example: collapsePercent 50 gives 255 - 0.55 × 255, stored as 114. Alpha reaches 0
            // near 91 percent and is clamped there.
            alpha = (int) (255 - (collapsePercent / 100) * 1.1f * 255);
            if (alpha < 0) {
                alpha = 0;
            }
        }

        primaryTextPaint.setAlpha(alpha);
        secondaryTextPaint.setAlpha(alpha);

        String currentLvlString = String.valueOf(currentLevel);
        /**
         * hack for pulse number fling back
         */
        float currentLevelStartX = 0;
        // At progress 3 or below, the label snaps back to its fixed left position.
        boolean revertAnimText = revertAnim && progress > 3;
        if (!revertAnimText) {
            currentLevelStartX = progressPaddingLeft + (progressLevelHeight / 2.0f) - primaryTextPaint.measureText(currentLvlString) / 2;
        } else {
            // Example: progress 80, label width 20, view width 400, left padding 20. The gap is
            // 0.2 × 20 = 4, plus 380 × 80 / 100 = 304, so x = 308.
            float value = progress < 35 ? 35 : progress;
            float rightGap = ((100 - value) / 100) * (primaryTextPaint.measureText(currentLvlString));
            currentLevelStartX = rightGap + calculateWidthForText(getWidth() - progressPaddingLeft);
        }

        // Subtracting half of (descent + ascent) centres the glyphs vertically on y.
        canvas.drawText(currentLvlString, currentLevelStartX, y - (primaryTextPaint.descent() + primaryTextPaint.ascent()) / 2, primaryTextPaint);

        String nextLevelString = String.valueOf(nextLevel);
        float nextLevelStartX = getWidth() - (progressPaddingRight + (progressLevelHeight / 2.0f) + secondaryTextPaint.measureText(nextLevelString) / 2);
        canvas.drawText(nextLevelString, nextLevelStartX, y - (secondaryTextPaint.descent() + secondaryTextPaint.ascent()) / 2, secondaryTextPaint);

        if (collapsePercent > 0) {
            // The XP text fades quickly: collapsePercent 1 keeps 255, 2 gives about half, and
            // anything above 2 hides it.
            alphaXpTxt = (int) ((255 / collapsePercent));
            if (collapsePercent > 2) {
                alphaXpTxt = 0;
            }
        }
        xpValueTextPaint.setAlpha(alphaXpTxt);
        xpTextPaint.setAlpha(alphaXpTxt);

        boolean isExtraTextAvailable = !TextUtils.isEmpty(xpText);
        String xpValue = String.valueOf(xp);

        // The XP text grows with overscroll; overScrollWithVelocity of 800 doubles its size around
        // the view centre.
        float xpTxtScale = 1.0f + (overScrollWithVelocity / 800f);

        canvas.save();
        canvas.scale(xpTxtScale, xpTxtScale, getWidth() / 2, getHeight() / 2);

        // The value and the optional extra text are centred together. Both widths are measured
        // with xpValueTextPaint.
        float xpStartX = ((getWidth() / 2) - (xpValueTextPaint.measureText(xpValue) + (isExtraTextAvailable ? xpValueTextPaint.measureText(xpText) : 0)) / 2);
        float startY = y - (xpValueTextPaint.descent() + xpValueTextPaint.ascent()) / 2;
        canvas.drawText(xpValue, xpStartX, startY, xpValueTextPaint);

        if (isExtraTextAvailable) {
            xpStartX += xpValueTextPaint.measureText(xpValue);
            canvas.drawText(xpText, xpStartX, startY, xpTextPaint);
        }
        canvas.restore();


    }
}
