/*
 * Draws a horizontal level bar with a full-width track, a filled part sized by progress, and
 * current/next level and XP labels at the two ends. Attributes from layout XML set the sizes,
 * colors and starting values in init, and each setter stores a value and schedules a redraw.
 * onDraw draws the track, then the fill, then the text. setOverScrollPercent makes the fill
 * thicker, adds a fading shadow past its right end and enlarges the XP text. collapse fades the
 * labels in two stages and fades the whole view.
 */
package com.cyralia.onepulse.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cyralia.onepulse.R;

import java.util.Locale;

public class HorizontalLevelProgressBar extends View {

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; the view's own state is
     * wrapped under SUPER_STATE.
     */
    public static final String PROGRESS = "progress";
    public static final String SUPER_STATE = "super_state";

    /**
     * Thickness the fill reaches at full overscroll; onMeasure also uses it as the preferred
     * height.
     */
    private float primaryLevelBarHeight;
    /**
     * Thickness of the track and of the fill at rest; the text sizes in drawValues are fractions
     * of it.
     */
    private float secondaryLevelBarHeight;
    /**
     * Fill length as a percentage of the view width.
     */
    private int progress;
    private int primaryLevelBarColor;
    private int secondaryLevelBarColor;
    private float shadowLength;
    private int currentLevel;
    private int currentXP;
    private int nextLevel;
    private int nextXP;
    private int currentValuesColor;
    private int nextValuesColor;
    /**
     * Set by collapse; any positive value switches the label fade on in drawValues.
     */
    private float collapsePercent;
    private int textPaddingLeft;
    private int textPaddingRight;
    private float overScrollPercent;
    /**
     * Overscroll scaled and capped to 0..100; computed during the fill step of onDraw and read
     * later by drawShadow and drawValues.
     */
    private float overScrollWithVelocity;
    private String xp;
    private String level;

    private int textShadowColor;

    private Paint progressPaint, textPaint;
    private ValueAnimator progressAnimator;
    /**
     * Static, so every instance shares one drawable, and each new instance's init replaces it.
     */
    private static GradientDrawable linearGradient;
    private static Typeface bold;
    private static Typeface regular;

    /**
     * The shadow runs left to right from translucent black to fully transparent.
     */
    public static final int SHADOW_START_COLOR = Color.parseColor("#55000000");
    public static final int SHADOW_END_COLOR = Color.parseColor("#00000000");

    public HorizontalLevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        level = getResources().getString(R.string.level).toUpperCase(Locale.getDefault());
        xp = getResources().getString(R.string.xp).toUpperCase(Locale.getDefault());

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        regular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

        textShadowColor = ContextCompat.getColor(getContext(), R.color.shadowColor);

        linearGradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        SHADOW_START_COLOR,
                        SHADOW_END_COLOR});

        // Lowers the shadow's opacity further, to 90 out of 255.
        linearGradient.setAlpha(90);

        TypedArray typedArray = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.HorizontalLevelProgressBar, 0, 0);
        try {
            // Falls back to 40 px when the attribute is missing.
            setPrimaryLevelBarHeight(typedArray.getDimensionPixelSize(3, 40));
            // The track is 88% of the fill's full thickness, e.g. 40 px gives 35.2 px, leaving 2.4
            // px above and below for the fill to grow into.
            setSecondaryLevelBarHeight(primaryLevelBarHeight - primaryLevelBarHeight * 0.12f);

            setPrimaryLevelBarColor(typedArray.getColor(8,
                    ContextCompat.getColor(getContext(), R.color.aquamarine)));
            setSecondaryLevelBarColor(typedArray.getColor(9,
                    ContextCompat.getColor(getContext(), R.color.cyanLight)));
            setShadowLength(typedArray.getDimensionPixelSize(11, 60));

            setCurrentLevel(typedArray.getInt(0, 0));
            setCurrentXP(typedArray.getInt(2, 0));
            // The default is one above currentLevel, so setCurrentLevel must run before this line.
            setNextLevel(typedArray.getInt(5, currentLevel + 1));
            setNextXP(typedArray.getInt(7, 0));

            setCurrentValuesColor(typedArray.getColor(1,
                    ContextCompat.getColor(getContext(), R.color.white)));
            setNextValuesColor(typedArray.getColor(6,
                    ContextCompat.getColor(getContext(), R.color.black)));

            setTextPaddingLeft(typedArray.getDimensionPixelSize(12, 100));
            setTextPaddingRight(typedArray.getDimensionPixelSize(13, 100));

        } finally {
            // Runs in finally so the TypedArray is returned even if a getter throws.
            typedArray.recycle();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The progress value and the parent's state are packed into one Bundle;
        // onRestoreInstanceState unpacks the same two keys.
        Bundle bundle = new Bundle();

        bundle.putInt(PROGRESS, getProgress());
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // If the state is not a Bundle it is passed to the parent unchanged, and progress keeps
        // its current value.
        Parcelable parcelable = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.setProgress(bundle.getInt(PROGRESS));
            parcelable = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(parcelable);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track is drawn first so the fill paints over it; its rectangle also sets the
        // vertical limits of the shadow.
        RectF secondary = drawSecondaryProgress(canvas);

        if (overScrollPercent == 0) {
            // Resetting here means the text scale returns to 1 once overscroll goes back to zero.
            overScrollWithVelocity = 0;
            drawPrimaryProgressNormal(canvas);
        } else {
            RectF primary = drawPrimaryProgressOverscroll(canvas);
            drawShadow(canvas, primary, secondary);
        }

        drawValues(canvas);
    }

    private void drawPrimaryProgressNormal(@NonNull Canvas canvas) {
        int centerY = getHeight() / 2;
        // The fill width is a share of the view width, e.g. width 1000 and progress 42 give 420
        // px.
        int progressX = (int) (getWidth() * progress / 100f);
        progressPaint.setColor(primaryLevelBarColor);

        RectF primary = new RectF(0, centerY - secondaryLevelBarHeight / 2,
                progressX, centerY + secondaryLevelBarHeight / 2);

        canvas.drawRect(primary, progressPaint);
    }

    @NonNull
    private RectF drawSecondaryProgress(@NonNull Canvas canvas) {
        int centerY = getHeight() / 2;

        progressPaint.setColor(secondaryLevelBarColor);
        RectF secondary = new RectF(0, centerY - secondaryLevelBarHeight / 2,
                getWidth(), centerY + secondaryLevelBarHeight / 2);
        canvas.drawRect(secondary, progressPaint);
        return secondary;
    }

    @NonNull
    private RectF drawPrimaryProgressOverscroll(@NonNull Canvas canvas) {
        int centerY = getHeight() / 2;
        int progressX = (int) (getWidth() * progress / 100f);

        overScrollWithVelocity = 0;
        // Overscroll is multiplied by 2.5 and capped at 100, so 20% gives 50 and 40% or more gives
        // 100.
        float maybeOverScrollWithVelocity = overScrollPercent * 2.5f;
        overScrollWithVelocity = maybeOverScrollWithVelocity > 100 ? 100 : maybeOverScrollWithVelocity;

        // Grows the fill from the track thickness toward the full thickness in step with
        // overscroll. With 40 px and 35.2 px heights at value 50, it adds 2.4 / 100 * 50 = 1.2 px
        // per side, for a half height of 18.8 px; at 100 it reaches 20 px.
        float hightPlus = (primaryLevelBarHeight - secondaryLevelBarHeight) / 2 / 100 * overScrollWithVelocity;
        float height = secondaryLevelBarHeight / 2 + hightPlus;

        RectF primary = new RectF(0, centerY - height, progressX, centerY + height);

        progressPaint.setColor(primaryLevelBarColor);
        canvas.drawRect(primary, progressPaint);

        return primary;
    }

    /**
     * The shadow starts at the fill's right edge and matches the track's height. Its width is
     * shadowLength scaled by overscroll, e.g. 60 px at value 50 gives 30 px.
     */
    private void drawShadow(@NonNull Canvas canvas, @NonNull RectF primary, @NonNull RectF secondary) {
        linearGradient.setBounds(
                (int) primary.right,
                (int) secondary.top,
                (int) (primary.right + shadowLength / 100f * overScrollWithVelocity),
                (int) secondary.bottom);
        linearGradient.draw(canvas);
    }

    private void drawValues(@NonNull Canvas canvas) {
        // Level labels sit 25 px above the center and XP rows sit below it. The left pair is
        // anchored at textPaddingLeft, and the right pair ends textPaddingRight from the right
        // edge.
        float centerY = getHeight() / 2;
        // Level labels use 22% of the track height and XP numbers 35%, e.g. 35.2 px gives about
        // 7.7 px and 12.3 px.
        float currentLevelSize = secondaryLevelBarHeight * 0.22f;
        float currentXpSize = secondaryLevelBarHeight * 0.35f;

        // Левое нижнее значение - текущий XP
        String currentXPText = String.valueOf(currentXP);

        // Текущий уровень
        textPaint.setColor(currentValuesColor);
        // setColor just before this also resets the paint's alpha, so fading from the previous
        // frame does not carry over.
        textPaint.setTextSize(currentLevelSize);
        textPaint.setTypeface(bold);
        textPaint.setShadowLayer(10, 1, 1, textShadowColor);

        // Level labels use the slower fade and XP rows the faster one.
        checkAndApplySecondWaveAlpha();

        canvas.drawText(level + " " + currentLevel, textPaddingLeft, centerY - 25, textPaint);

        textPaint.setShadowLayer(10, 1, 1, textShadowColor);

        // XP
        textPaint.setTextSize(currentXpSize);
        textPaint.setTypeface(regular);

        checkAndApplyFirstWaveAlpha();
        // The text height is measured once with the left XP number at XP size, and both XP rows
        // use it.
        int textHeight = getTextBounds(currentXPText).height();

        float firstTextLength = textPaint.measureText(String.valueOf(currentXP));
        float secondTextLength = textPaint.measureText(xp);
        float offset = 15;

        // Overscroll enlarges the XP text by up to 12.5% (value 100 gives 1.125).
        float scale = 1 + overScrollWithVelocity / 800f;
        // The pivot is the middle of the number, the 15 px gap and the label, so the group grows
        // in place around its center.
        float pivotX = textPaddingLeft + (firstTextLength + offset + secondTextLength) / 2;
        float pivotY = centerY + textHeight / 2 + 10;
        // save and restore limit the scale to this XP row, so the right-side level label is not
        // scaled.
        canvas.save();
        canvas.scale(scale, scale, pivotX, pivotY);
        canvas.drawText(currentXPText, textPaddingLeft, centerY + textHeight + 10, textPaint);
        textPaint.setTextSize(currentLevelSize);
        textPaint.setTypeface(bold);
        canvas.drawText(xp, textPaddingLeft + firstTextLength + offset, centerY + textHeight + 10, textPaint);
        canvas.restore();

        // Clears the shadow so the next-level texts are drawn without it.
        textPaint.setShadowLayer(0, 0, 0, 0);

        // Следующий уровень
        textPaint.setColor(nextValuesColor);
        textPaint.setTextAlign(Paint.Align.LEFT);

        checkAndApplySecondWaveAlpha();

        String nextLevelText = level + " " + nextLevel;

        // Left-aligned text is moved left by its own measured width, so its right end sits
        // textPaddingRight from the right edge.
        canvas.drawText(nextLevelText, getWidth() - textPaddingRight
                - textPaint.measureText(nextLevelText), centerY - 25, textPaint);

        // XP следующего уровня
        checkAndApplyFirstWaveAlpha();
        textPaint.setTypeface(regular);
        textPaint.setTextSize(currentXpSize);

        float nextXpTextLength = textPaint.measureText(String.valueOf(nextXP));
        textPaint.setTextSize(currentLevelSize);
        textPaint.setTypeface(bold);
        float nextXPTlTextLength = textPaint.measureText(xp);

        // On the right the label is flush with the padding and the number sits 15 px to its left;
        // the pivot is the middle of that group, and it reuses the left row's pivotY.
        pivotX = getWidth() - textPaddingRight - (nextXPTlTextLength + offset + nextXpTextLength) / 2;
        canvas.save();
        canvas.scale(scale, scale, pivotX, pivotY);
        canvas.drawText(xp, getWidth() - textPaddingRight - nextXPTlTextLength,
                centerY + textHeight + 10, textPaint);
        textPaint.setTypeface(regular);
        textPaint.setTextSize(currentXpSize);
        nextXpTextLength = textPaint.measureText(String.valueOf(nextXP));
        canvas.drawText(String.valueOf(nextXP), getWidth() - textPaddingRight - nextXPTlTextLength - offset - nextXpTextLength,
                centerY + textHeight + 10, textPaint);
        canvas.restore();
    }

    /**
     * The faster fade: alpha is 255 / (collapse * 4), e.g. 0.5 gives 127 and 2 gives 31, and above
     * 2 the text is hidden. The shadow is dropped while fading.
     */
    private void checkAndApplyFirstWaveAlpha() {
        if (collapsePercent > 0) {
            int alpha = collapsePercent > 2 ? 0 : (int) (255 / (collapsePercent * 4));
            textPaint.setAlpha(alpha);
            textPaint.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * The slower, linear fade: collapse 25 gives 127 and 50 or more gives 0. Negative results are
     * clamped to 0.
     */
    private void checkAndApplySecondWaveAlpha() {
        if (collapsePercent > 0) {
            int alpha = (int) (255 - collapsePercent / 100f * 2 * 255);
            alpha = alpha < 0 ? 0 : alpha;
            textPaint.setAlpha(alpha);
            textPaint.setShadowLayer(0, 0, 0, 0);
        }
    }

    @NonNull
    private Rect getTextBounds(String text) {
        // A new Rect is created on each call, so callers can keep the result.
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width always takes the size given by the parent.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(heightMeasureSpec);
        float maybeH = primaryLevelBarHeight;

        // When the height limit is AT_MOST, the view asks for the full fill thickness but never
        // more than the space offered. Otherwise it takes the given height.
        setMeasuredDimension(width, wMode == MeasureSpec.AT_MOST ? (int) Math.min(maybeH, height) : height);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Animated mode restarts from 0 and rises to the target over 700 ms, slowing down near the
     * end. The target is final so the listener can use it on each frame.
     */
    public void setProgress(final int progress, boolean animated) {
        if (animated) {
            if (progressAnimator != null) {
                // Cancelling first means only the newest animation writes progress.
                progressAnimator.cancel();
            }
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            progressAnimator = anim;
            anim.setDuration(700);
            setProgress(0, false);

            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Each frame goes through the non-animated path, which stores the value and
                    // redraws, e.g. target 80 at value 0.5 gives 40.
                    setProgress((int) (value * progress), false);
                }
            });

            if (!anim.isStarted()) {
                anim.start();
            }
        } else {
            // There is no clamping here, so values outside 0..100 draw a fill shorter than zero or
            // wider than the view.
            this.progress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setPrimaryLevelBarHeight(float primaryLevelBarHeight) {
        this.primaryLevelBarHeight = primaryLevelBarHeight;
        invalidate();
    }

    public float getPrimaryLevelBarHeight() {
        return this.primaryLevelBarHeight;
    }

    public void setSecondaryLevelBarHeight(float secondaryLevelBarHeight) {
        this.secondaryLevelBarHeight = secondaryLevelBarHeight;
        invalidate();
    }

    public void setPrimaryLevelBarColor(int primaryLevelBarColor) {
        this.primaryLevelBarColor = primaryLevelBarColor;
        invalidate();
    }

    public void setSecondaryLevelBarColor(int secondaryLevelBarColor) {
        this.secondaryLevelBarColor = secondaryLevelBarColor;
        invalidate();
    }

    public void setShadowLength(float shadowLength) {
        this.shadowLength = shadowLength;
        invalidate();
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
        invalidate();
    }

    public void setCurrentXP(int currentXP) {
        this.currentXP = currentXP;
        invalidate();
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
        invalidate();
    }

    public void setNextXP(int nextXP) {
        this.nextXP = nextXP;
        invalidate();
    }

    public void setCurrentValuesColor(int currentValuesColor) {
        this.currentValuesColor = currentValuesColor;
        invalidate();
    }

    public void setNextValuesColor(int nextValuesColor) {
        this.nextValuesColor = nextValuesColor;
        invalidate();
    }

    public void setTextPaddingLeft(int textPaddingLeft) {
        this.textPaddingLeft = textPaddingLeft;
        invalidate();
    }

    public void setTextPaddingRight(int textPaddingRight) {
        this.textPaddingRight = textPaddingRight;
        invalidate();
    }

    /**
     * Besides driving the label fades, this fades the whole view by collapse/1000, e.g. 100 gives
     * alpha 0.9. It does not call invalidate itself.
     */
    public void collapse(float collapse) {
        collapsePercent = collapse;
        float percent = 1 - collapse * 1 / 1000;
        setAlpha(percent);
    }

    /**
     * Zero selects the normal fill in onDraw, and any other value selects the thicker fill with a
     * shadow.
     */
    public void setOverScrollPercent(float overScrollPercent) {
        this.overScrollPercent = overScrollPercent;
        invalidate();
    }
}
