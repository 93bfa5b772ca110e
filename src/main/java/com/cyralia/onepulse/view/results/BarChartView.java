/*
 * Draws a horizontal bar chart, one bar per answer, with the bars stacked top to bottom and
 * right-aligned to the view's right edge. Each bar's width is its score (ranking mode) or percent,
 * scaled so the largest value reaches maxBarWidth. Callers must pass data through initWithAnswers
 * before layout. onMeasure builds the bar rectangles, onDraw paints them and draws the selected
 * bar larger on top, and touch input picks a bar by its vertical position and reports it to the
 * listener.
 */
package com.cyralia.onepulse.view.results;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.listeners.OnAnswerSelectedListener;
import com.cyralia.onepulse.model.ResultAnswer;
import com.cyralia.onepulse.utils.Utils;

import java.util.List;
import java.util.Locale;

public class BarChartView extends View {
    //custom attributes
    public static final String DEFAULT_FILL_COLOR = "#8eefd9";
    /**
     * An ARGB string with an alpha byte, parsed by Color.parseColor; it is the selected bar's
     * shadow color unless XML sets selectedShadowColor.
     */
    public static final String DEFAULT_SHADOW_COLOR = "#28000000";
    private static final String TAG = "BarView";

    private int minBarWidth;
    private int maxBarWidth;
    private int barHeight;
    private Paint paint;

    /**
     * One rectangle per answer, allocated by initWithAnswers but filled only in onMeasure; onDraw
     * and detectBar read it, so entries are set only after a measure pass.
     */
    private Rect[] rectsArray;
    private List<ResultAnswer> dataList;
    /**
     * Used directly as an index into dataList in onDraw, so it must lie within the list passed to
     * initWithAnswers.
     */
    private int selectedBarIndex;
    private int selectedBarHeight;
    private int selectedShadowDy;
    private Paint selectedBarPaint;
    private int shadowSize;
    private boolean isRanking;
    /**
     * The largest score or percent in dataList; that value maps to maxBarWidth and every other bar
     * scales against it.
     */
    private double maxSelectedValue;
    private OnAnswerSelectedListener mListener;
    private Paint textPaint;
    private boolean showText;
    private int textPadding;
    private Rect textBounds;

    public BarChartView(Context context) {
        super(context);
        init(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Sizes, paints and text settings are always assigned; when attrs is null the defaults below
     * are used.
     */
    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BarChartView, 0, 0);

        int initBarColor = Color.parseColor(DEFAULT_FILL_COLOR);
        int initSelectedShadowColor = Color.parseColor(DEFAULT_SHADOW_COLOR);
        int initSelectedBarColor = Color.WHITE;
        int initTextColor = Color.WHITE;
        shadowSize = (int) Utils.pxFromDp(context.getResources(), 5);
        //default makes px from dp
        int initBarHeight = (int) Utils.pxFromDp(context.getResources(), 55);
        int initSelectedBarHeight = (int) Utils.pxFromDp(context.getResources(), 58);
        int initMaxBarWidth = (int) Utils.pxFromDp(context.getResources(), 120);
        int initShadowDy = (int) Utils.pxFromDp(context.getResources(), 1);
        int initShadowDx = 0;
        int initShadowRadius = (int) Utils.pxFromDp(context.getResources(), 2);
        int initSelectedShadowRadius = (int) Utils.pxFromDp(context.getResources(), 2);
        int initSelectedShadowDy = (int) Utils.pxFromDp(context.getResources(), 7);
        int initSelectedShadowDx = 0;
        int initTextSize = (int) Utils.sp2px(context.getResources(), 15.4f);
        int initTextPadding = (int) Utils.pxFromDp(context.getResources(), 5);
        try {
            //load from xml
            initBarColor = typedArray.getColor(R.styleable.BarChartView_fillColor, initBarColor);
            initSelectedShadowColor = typedArray.getColor(R.styleable.BarChartView_selectedShadowColor, initSelectedShadowColor);
            initSelectedBarColor = typedArray.getColor(R.styleable.BarChartView_selectedFillColor, initSelectedBarColor);
            showText = typedArray.getBoolean(R.styleable.BarChartView_showText, true);
            initTextColor = typedArray.getColor(R.styleable.BarChartView_textColor, initTextColor);
            shadowSize = typedArray.getDimensionPixelSize(R.styleable.BarChartView_shadowSize, shadowSize);

            initBarHeight = typedArray.getDimensionPixelSize(R.styleable.BarChartView_barHeight, initBarHeight);
            initSelectedBarHeight = typedArray.getDimensionPixelSize(R.styleable.BarChartView_selectedBarHeight, initSelectedBarHeight);
            initMaxBarWidth = typedArray.getDimensionPixelSize(R.styleable.BarChartView_maxBarWidth, initMaxBarWidth);

            initShadowDy = typedArray.getDimensionPixelSize(R.styleable.BarChartView_shadowDy, initShadowDy);
            initShadowDx = typedArray.getDimensionPixelSize(R.styleable.BarChartView_shadowDx, initShadowDx);
            initShadowRadius = typedArray.getDimensionPixelSize(R.styleable.BarChartView_shadowRadius, initShadowRadius);

            initSelectedShadowRadius = typedArray.getDimensionPixelSize(R.styleable.BarChartView_selectedShadowRadius, initSelectedShadowRadius);
            initSelectedShadowDy = typedArray.getDimensionPixelSize(R.styleable.BarChartView_selectedShadowDy, initSelectedShadowDy);
            initSelectedShadowDx = typedArray.getDimensionPixelSize(R.styleable.BarChartView_selectedShadowDx, initSelectedShadowDx);

            initTextSize = typedArray.getDimensionPixelSize(R.styleable.BarChartView_textSize, initTextSize);
            initTextPadding = typedArray.getDimensionPixelSize(R.styleable.BarChartView_textPadding, initTextPadding);
            //min bar width is 3 dp
            minBarWidth = (int) Utils.pxFromDp(context.getResources(), 3);
        } finally {
            // The finally block returns the TypedArray even if reading an attribute throws.
            typedArray.recycle();
        }
        //set default attributes or loaded from xml
        barHeight = initBarHeight;
        selectedBarHeight = initSelectedBarHeight;
        maxBarWidth = initMaxBarWidth;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(initBarColor);
        paint.setShadowLayer(initShadowRadius, initShadowDx, initShadowDy,
                ContextCompat.getColor(context, R.color.bar_shadow_color));


        selectedShadowDy = initSelectedShadowDy;
        selectedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedBarPaint.setColor(initSelectedBarColor);
        selectedBarPaint.setShadowLayer(initSelectedShadowRadius, initSelectedShadowDx, initSelectedShadowDy,
                initSelectedShadowColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(initTextColor);
        textPaint.setTypeface(Utils.getTypeface(context, "font/Montserrat_Bold.ttf"));
        textPaint.setTextSize(initTextSize);
        textPaint.setTextAlign(Paint.Align.RIGHT);

        textPadding = initTextPadding;
        // Software rendering makes the shadow layers set on the bar paints show on rectangles,
        // which hardware-accelerated drawing does not do on every platform level.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        textBounds = new Rect();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setOnAnswerSelectedListener(OnAnswerSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Scans the data once for its maximum. For example, percents 20, 50 and 35 give
     * maxSelectedValue 50. The list must be non-null, and the view must be remeasured before
     * drawing, which the requestLayout call below arranges.
     */
    public void initWithAnswers(List<ResultAnswer> data, int selectedBarIndex, boolean isRanking) {
        this.dataList = data;
        this.selectedBarIndex = selectedBarIndex;

        // An empty list keeps the previous maximum, but onMeasure and onDraw both skip empty data,
        // so that value is never used.
        if (!this.dataList.isEmpty()) {
            ResultAnswer answer = this.dataList.get(0);
            maxSelectedValue = isRanking ? answer.getScore() : answer.getPercent();
            for (int i = 1; i < this.dataList.size(); i++) {
                answer = this.dataList.get(i);
                double val = isRanking ? answer.getScore() : answer.getPercent();
                if (val > maxSelectedValue)
                    maxSelectedValue = val;
            }
        }

        rectsArray = new Rect[this.dataList.size()];
        this.isRanking = isRanking;
        invalidate();
        // invalidate alone would not work, because the bar rectangles are computed only in
        // onMeasure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataList == null || dataList.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only padding counts toward the minimum width, so the width comes mostly from the
            // parent's spec, and the bars are anchored to whatever right edge results.
            final int minw = getPaddingStart() + getPaddingEnd() + getSuggestedMinimumWidth();
            final int w = resolveSizeAndState(minw, widthMeasureSpec, 1);

            int minh = getPaddingTop() + getPaddingBottom();
            int y = shadowSize;
            for (int i = 0; i < dataList.size(); i++) {
                // Width is value × maxBarWidth / max. With maxBarWidth 360px, max 50 and a value
                // of 25, the bar is 180px. If every value is 0, 0/0 gives NaN, the int cast gives
                // 0, and the bar falls back to minBarWidth.
                int percentBarWidth = (int) ((isRanking ? dataList.get(i).getScore() :
                        dataList.get(i).getPercent()) * maxBarWidth / maxSelectedValue);
                if (percentBarWidth < minBarWidth)
                    percentBarWidth = minBarWidth;
                // The mask strips the state bits that resolveSizeAndState can add, leaving the
                // width in pixels. Each bar is barHeight − shadowSize/2 tall, so a strip of half
                // the shadow size separates neighbors.
                Rect rect = new Rect((w & MEASURED_SIZE_MASK) - percentBarWidth, y, w & MEASURED_SIZE_MASK, y + barHeight - shadowSize / 2);
                rectsArray[i] = rect;
                y += barHeight;
            }
            // Total height is the top shadowSize offset, plus barHeight per bar, plus one more
            // shadowSize below for the last bar's shadow.
            minh += y + shadowSize;
            final int h = resolveSizeAndState(minh, heightMeasureSpec, 0);
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectsArray == null || rectsArray.length == 0)
            return;
        //draw not selected bars
        for (int i = 0; i < rectsArray.length; i++)
            if (i != selectedBarIndex)
                canvas.drawRect(rectsArray[i], paint);

        //draw selected bar
        int y = (barHeight * selectedBarIndex) - shadowSize / 2;
        // This is the raw score or percent, not pixels. It scales the selected bar and is also
        // printed as its label.
        double width = isRanking ?
                dataList.get(selectedBarIndex).getScore() : dataList.get(selectedBarIndex).getPercent();
        // Unlike onMeasure, this width is not clamped to minBarWidth, so a 0 value yields a
        // zero-width selected bar.
        int percentBarWidth = (int) (maxBarWidth * width / maxSelectedValue);
        // The selected bar is rebuilt here instead of reusing rectsArray. It starts at index ×
        // barHeight − shadowSize/2, which is 1.5 × shadowSize above the unselected top. With
        // shadowSize 10 and barHeight 100, bar 2 goes from 210 to 195. It is also taller, by
        // selectedBarHeight + selectedShadowDy.
        Rect rect = new Rect(getMeasuredWidth() - percentBarWidth, y, getMeasuredWidth(), y + selectedBarHeight + selectedShadowDy);
        canvas.drawRect(rect, selectedBarPaint);
        if (showText) {
            // Prints the value rounded to a whole number followed by a percent sign, in ranking
            // mode as well. The US locale keeps the digits ASCII.
            String text = String.format(Locale.US, "%.0f%%", width);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The text is right-aligned, so it ends textPadding to the left of the bar. Adding
            // half the text height to centerY puts the text's vertical middle near the bar's
            // center.
            canvas.drawText(text, getMeasuredWidth() - percentBarWidth - textPadding, rect.centerY() + textBounds.height() / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = -1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                index = detectBar(event.getY());
                break;
        }
        // The listener and redraw fire only when the touched bar differs from the current one, so
        // dragging within one bar does nothing.
        if (index != -1 && index != selectedBarIndex) {
            this.selectedBarIndex = index;
            if (mListener != null)
                mListener.onAnswerSelected(selectedBarIndex);
            invalidate();
        }
        // Consuming every event, including ones that select nothing, keeps ACTION_MOVE events
        // arriving, so dragging across bars changes the selection.
        return true;
    }

    /**
     * Each bar's hit band runs from shadowSize above its top to shadowSize/2 below its bottom, so
     * neighboring bands overlap and the lower index wins. With shadowSize 10 and barHeight 100,
     * bar 0 covers y 0–110 and bar 1 covers 100–215, so y=105 picks bar 0.
     */
    private int detectBar(float y) {
        int yi = (int) y;
        if (rectsArray == null || rectsArray.length == 0)
            return -1;
        for (int i = 0; i < rectsArray.length; i++)
            if (yi >= rectsArray[i].top - shadowSize && yi <= rectsArray[i].bottom + shadowSize / 2)
                return i;
        //y is lower than rectArray last element
        if (y > rectsArray[rectsArray.length - 1].bottom)
            return rectsArray.length - 1;
        // Reached only above the first band, so a touch above the chart selects the first bar.
        return 0;
    }
}
