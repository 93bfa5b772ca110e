/*
 * Draws a rounded badge in the badge colour with its text centred in the view. init reads the
 * styled attributes through the setters, which only store values while textPaint is still null,
 * and initPaints then builds the paint and measures the text bounds. onMeasure and onDraw both
 * derive the badge size from those bounds, the padding and the text width. Instance state is saved
 * to a Bundle and restored through the same setters followed by initPaints.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyralia.onepulse.R;

public class BadgeView extends View {

    /**
     * These are the values applyRewardTextStyleToPaint switches on; any other value gets the
     * normal typeface.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;

    /**
     * Each value is written and read under the same key, and the superclass state is nested under
     * INSTANCE_STATE.
     */
    private static final String INSTANCE_STATE = "saved_instance";
    private static final String INSTANCE_PADDING = "padding";
    private static final String INSTANCE_BADGE_TEXT = "badgeText";
    private static final String INSTANCE_BADGE_TEXT_SIZE = "badgeTextSize";
    private static final String INSTANCE_BADGE_TEXT_COLOR = "badgeTextColor";
    private static final String INSTANCE_BADGE_COLOR = "badgeColor";
    private static final String INSTANCE_BADGE_TEXT_STYLE = "badgeTextStyle";
    private static final String INSTANCE_BADGE_IS_SHADOWED = "isShadowed";

    // Fonts
    private static Typeface normal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    /**
     * Static, so every badge shares these sans-serif typefaces.
     */
    private static Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static Typeface italic = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);

    private Paint textPaint;

    // Customizable attributes
    private String badgeText;
    private int badgeTextSize;
    private int badgeTextColor;
    private int textShadowColor;
    private int badgeColor;
    private int badgeTextStyle;
    private boolean isShadowed;
    /**
     * One pixel value added around the text when sizing the badge; it is separate from View's
     * four-sided padding, which this class never sets.
     */
    private int padding;

    private Rect textBounds;

    /**
     * Both are recomputed in onMeasure and again in onDraw.
     */
    private float badgeHeight;
    private float badgeWidth;

    public BadgeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * textPaint is still null while the setters run here, so they skip their paint updates.
     * Defaults are 0 padding, 20 px text, white text, a tomato badge, normal style and no shadow;
     * missing text becomes "0".
     */
    private void init(AttributeSet attrs) {
        // Load attributes by their index in R.styleable.BadgeView
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BadgeView, 0, 0);

        try {
            setPadding(attributes.getDimensionPixelSize(1, 0));
            setBadgeText(attributes.getString(2));
            setBadgeTextSize(attributes.getDimensionPixelSize(5, 20));
            setBadgeTextColor(attributes.getColor(3, ContextCompat.getColor(getContext(), R.color.white)));
            setBadgeColor(attributes.getColor(0, ContextCompat.getColor(getContext(), R.color.tomato)));
            setBadgeTextStyle(attributes.getInteger(6, STYLE_NORMAL));
            setShadowed(attributes.getBoolean(4, false));
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            attributes.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        // Read here but applied only in onDraw, when isShadowed is true.
        textShadowColor = ContextCompat.getColor(getContext(), R.color.shadowColor);

        // Text paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(badgeTextColor);
        textPaint.setTextSize(badgeTextSize);
        // textPaint now exists, so the style switch actually sets a typeface.
        applyRewardTextStyleToPaint();

        // Calculate bounds for badge.
        textBounds = new Rect();

        // textBounds is filled here and in setBadgeTextSize, and onMeasure and onDraw take the badge
        // height from it, so initPaints must run again before a new text changes that height.
        textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
    }

    //****************************************************************************
    // Getters and setters
    //****************************************************************************
    public int getPadding() {
        return padding;
    }

    /**
     * Only invalidates, so onDraw uses the new padding at once while the measured size follows on
     * the next layout pass.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        // Null or empty input becomes "0", so badgeText is never null and the length() and
        // getTextBounds calls elsewhere need no null check.
        this.badgeText = TextUtils.isEmpty(badgeText) ? "0" : badgeText;
        requestLayout();
        invalidate();
    }

    public int getBadgeTextSize() {
        return badgeTextSize;
    }

    public void setBadgeTextSize(int textSize) {
        badgeTextSize = textSize;
        // The paint is null during init; then only the field is stored.
        if (textPaint != null) {
            textPaint.setTextSize(textSize);
            // Re-measures so onMeasure gets the new text height.
            textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
        }
        requestLayout();
        invalidate();
    }

    public int getBadgeTextColor() {
        return badgeTextColor;
    }

    public void setBadgeTextColor(int textColor) {
        badgeTextColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
        invalidate();
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public void setBadgeColor(int color) {
        this.badgeColor = color;
        invalidate();
    }

    public boolean isShadowed() {
        return isShadowed;
    }

    public void setShadowed(boolean shadowed) {
        isShadowed = shadowed;
        invalidate();
    }

    public int getBadgeTextStyle() {
        return badgeTextStyle;
    }

    public void setBadgeTextStyle(int badgeTextStyle) {
        this.badgeTextStyle = badgeTextStyle;
        applyRewardTextStyleToPaint();
        invalidate();
    }

    //****************************************************************************
    // Logic
    //****************************************************************************
    private void applyRewardTextStyleToPaint() {
        if (textPaint == null) {
            return;
        }

        // Values outside the three constants fall through to the normal typeface.
        switch (badgeTextStyle) {

            case BadgeView.STYLE_NORMAL:
                textPaint.setTypeface(normal);
                break;

            case BadgeView.STYLE_BOLD:
                textPaint.setTypeface(bold);
                break;

            case BadgeView.STYLE_ITALIC:
                textPaint.setTypeface(italic);
                break;

            default:
                textPaint.setTypeface(normal);
                break;

        }
    }

    //****************************************************************************
    // Rendering
    //****************************************************************************
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int height = parentHeight;
        int width = parentWidth;


        // For example, a text height of 14 and padding 4 give a height of 22. A single character
        // makes the badge a 22 by 22 circle. For "12", 16 px wide, the width is 16 + 4 + 11 = 31.
        badgeHeight = textBounds.height() + (2 * padding);
        badgeWidth = (badgeText.length() <= 1)
                ? badgeHeight
                : textPaint.measureText(badgeText) + padding + (badgeHeight / 2.0f);

        final int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an AT_MOST height spec shrinks both sides to the badge, capped by the parent size;
        // EXACTLY and UNSPECIFIED keep the spec sizes.
        if (hSpecMode == MeasureSpec.AT_MOST) {
            height = Math.min((int) badgeHeight, parentHeight);
            width = Math.min((int) badgeWidth, parentWidth);
        }

        setMeasuredDimension(width, height);
    }

    RectF inset = new RectF();

    @Override
    protected void onDraw(final Canvas canvas) {
        // Set on every draw so toggling setShadowed takes effect: radius 10 with a 1,1 offset, or
        // radius 0 to clear it.
        if (isShadowed) {
            textPaint.setShadowLayer(10, 1, 1, textShadowColor);
        } else {
            textPaint.setShadowLayer(0, 0, 0, 0);
        }

        // The same formula as onMeasure, recomputed with the current fields.
        badgeHeight = textBounds.height() + (2 * padding);
        badgeWidth = (badgeText.length() <= 1)
                ? badgeHeight
                : textPaint.measureText(badgeText) + padding + (badgeHeight / 2.0f);

        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;

        //create oval background
        float r = (float) badgeHeight / 2f;
        // Eight values give x and y radii for the four corners. Half the height makes the ends
        // semicircles.
        float[] ar = new float[]{r, r, r, r, r, r, r, r};

        // The background and the text are both centred in the whole view.
        inset.left = 0f;
        inset.top = 0f;
        inset.right = badgeWidth;
        inset.bottom = badgeHeight;

        RoundRectShape paddingRect = new RoundRectShape(ar, inset, ar);
        ShapeDrawable shapeDrawable = new ShapeDrawable(paddingRect);
        shapeDrawable.getPaint().setColor(badgeColor);
        // The badge is centred on the view centre; the int casts truncate fractional edges.
        shapeDrawable.setBounds((int) (centerX - badgeWidth / 2f), (int) (centerY - badgeHeight / 2f),
                (int) (centerX + badgeWidth / 2f), (int) (centerY + badgeHeight / 2f));
        shapeDrawable.draw(canvas);

        // The measured advance width centres the text horizontally.
        final float textX = centerX - (textPaint.measureText(badgeText) / 2);
        // ascent is negative, so with ascent -15 and descent 4 the baseline is centerY + 5.5,
        // which centres the glyphs vertically.
        final float baseline = centerY - ((textPaint.descent() + textPaint.ascent()) / 2);
        canvas.drawText(badgeText, textX, baseline, textPaint);

        super.onDraw(canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        final Bundle bundle = new Bundle();
        // Nesting the superclass state keeps View's own state restorable.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putInt(INSTANCE_PADDING, getPadding());
        bundle.putString(INSTANCE_BADGE_TEXT, getBadgeText());
        bundle.putInt(INSTANCE_BADGE_TEXT_SIZE, getBadgeTextSize());
        bundle.putInt(INSTANCE_BADGE_TEXT_COLOR, getBadgeTextColor());
        bundle.putInt(INSTANCE_BADGE_COLOR, getBadgeColor());
        bundle.putInt(INSTANCE_BADGE_TEXT_STYLE, getBadgeTextStyle());
        bundle.putBoolean(INSTANCE_BADGE_IS_SHADOWED, isShadowed());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Any other Parcelable goes straight to the superclass.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            setPadding(bundle.getInt(INSTANCE_PADDING));
            setBadgeText(bundle.getString(INSTANCE_BADGE_TEXT));
            setBadgeTextSize(bundle.getInt(INSTANCE_BADGE_TEXT_SIZE));
            setBadgeTextColor(bundle.getInt(INSTANCE_BADGE_TEXT_COLOR));
            setBadgeColor(bundle.getInt(INSTANCE_BADGE_COLOR));
            setBadgeTextStyle(bundle.getInt(INSTANCE_BADGE_TEXT_STYLE));
            setShadowed(bundle.getBoolean(INSTANCE_BADGE_IS_SHADOWED));
            // Rebuilds textPaint and textBounds from the restored values.
            initPaints();
            // The superclass state is unpacked from its nested entry last.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

}
