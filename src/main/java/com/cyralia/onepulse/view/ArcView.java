/*
 * Draws a banner shape: a filled rectangle over the top half, merged with the lower half of a wide
 * oval. Only the oval casts a soft shadow, and optional text sits right-aligned near the bottom.
 * init binds the colours, reads XML attributes through the setters and prepares the two paints.
 * onMeasure fixes the size that drawPath uses for all geometry. Each setter updates both its field
 * and the matching paint. The same five properties are saved and restored through a Bundle so they
 * survive configuration changes.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindColor;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;

public class ArcView extends View {
    /**
     * Used both as the blur radius and as the space kept free under the oval, so the shadow is not
     * clipped at the bottom edge.
     */
    private static final float SHADOW_RADIUS = 60f;
    private static final String SHOW_SHADOW = "showShadow";
    private static final String MAIN_COLOR = "mainColor";
    private static final String SUPER_STATE = "super_state";
    private static final String TEXT = "text";
    private static final String TEXT_COLOR = "textColor";
    private static final String TEXT_SIZE = "textSize";
    private static Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);

    /**
     * Filled by ButterKnife.bind in init; white and dimGrey act as the XML attribute defaults.
     */
    @BindColor(R.color.shadowColor) int shadowColor;
    @BindColor(R.color.white) int white;
    @BindColor(R.color.dimGrey) int dimGrey;

    private boolean showShadow;
    private int mainColor;
    /**
     * Taken from the measure specs rather than from getWidth/getHeight; all drawing coordinates
     * derive from these two values.
     */
    private int parentWidth;
    private int parentHeight;
    private String text;
    private int textColor;
    private int textSize;

    private Path path = new Path();
    private Paint mPaint = new Paint();
    private Paint textPaint = new Paint();

    public ArcView(Context context) {
        super(context);
        init(null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Must come before the attribute reads, because white and dimGrey are the fallbacks passed
        // to getColor.
        ButterKnife.bind(this);
        // Software rendering is used because a shadow layer on non-text shapes is not drawn by
        // hardware acceleration on many Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The indices 0 to 4 follow the attribute order of R.styleable.ArcView; a null attrs from
        // the one-argument constructor leaves every default in force.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ArcView, 0, 0);
        try {
            setMainColor(array.getColor(0, white));
            setShowShadow(array.getBoolean(1, true));
            setText(array.getString(2));
            setTextColor(array.getColor(3, dimGrey));
            // The default text size is 18sp converted to pixels.
            setTextSize(array.getDimensionPixelSize(4, (int)Utils.sp2px(getResources(), 18)));
        } finally {
            array.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(mainColor);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(light);
    }

    /**
     * The shadow is set or cleared on every draw because drawPath clears it before painting the
     * rectangle.
     */
    private void applyShadow() {
        if (showShadow) {
            mPaint.setShadowLayer(SHADOW_RADIUS, 0f, 0f, shadowColor);
        } else {
            mPaint.clearShadowLayer();
        }
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        mPaint.setColor(mainColor);
        invalidate();
    }

    public boolean isShowShadow() {
        return showShadow;
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Guarantees a height of at least 20dp, so an unspecified or zero height spec still leaves
        // room to draw.
        parentHeight = Math.max(parentHeight, (int)Utils.dp2px(getResources(), 20));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super measured, taking the spec sizes as they stand.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    /**
     * Worked example for a 1000x300 view: the oval is 1200 wide and 240 tall, and the -100 shift
     * centres it over the view. The arc starting at 180° with a -180° sweep is its lower half,
     * filled from y 120 to 240. The rectangle then covers y 0 to 150, and the text baseline sits
     * at y 204.
     */
    private void drawPath(Canvas canvas) {

        path.reset();
        path.arcTo(new RectF(0, 0, parentWidth * 1.2f, parentHeight - SHADOW_RADIUS),
                180, -180);

        applyShadow();
        canvas.save();
        canvas.translate(-parentWidth * 0.1f, 0f);
        canvas.drawPath(path, mPaint);
        canvas.restore();

        // rect over the top half, drawn without shadow
        path.reset();
        path.moveTo(0f, 0f);
        path.lineTo(parentWidth, 0f);
        // parentHeight / 2 is integer division, so an odd height such as 301 gives 150.
        path.lineTo(parentWidth, parentHeight / 2);
        path.lineTo(0f, parentHeight / 2);
        path.close();

        // Cleared so that the rectangle casts no shadow over the oval's top edge.
        mPaint.clearShadowLayer();
        canvas.drawPath(path, mPaint);

        if (text != null) {
            // Right-aligned with a 10dp margin; measureText keeps that margin whatever the string
            // length.
            canvas.drawText(text, parentWidth - textPaint.measureText(text) - Utils.dp2px(getResources(), 10), parentHeight * 0.68f, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        applyShadow();
        drawPath(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_SHADOW, showShadow);
        bundle.putInt(MAIN_COLOR, mainColor);
        bundle.putString(TEXT, text);
        bundle.putInt(TEXT_COLOR, textColor);
        bundle.putInt(TEXT_SIZE, textSize);
        // The parent's state is nested under its own key, so onRestoreInstanceState can unwrap it.
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setShowShadow(bundle.getBoolean(SHOW_SHADOW));
            setMainColor(bundle.getInt(MAIN_COLOR));
            setText(bundle.getString(TEXT));
            setTextColor(bundle.getInt(TEXT_COLOR));
            setTextSize(bundle.getInt(TEXT_SIZE));
            // Replaces the Bundle with the parent's own state, because super expects the state
            // object it produced. A foreign state is passed through unchanged.
            state = bundle.getParcelable(SUPER_STATE);
            // initPaints reapplies the restored colours and size to the paints.
            initPaints();
        }
        super.onRestoreInstanceState(state);
    }

}
