/*
 * Draws a half pie chart whose center sits on the view's left or right edge, splitting 180 degrees
 * among the answers in proportion to their percents. initWithAnswers stores the data and the
 * percent sum. onMeasure then builds the arc bounds and the slice boundary angles, which onDraw
 * and detectPie both read. The selected slice is redrawn on a larger concentric arc, optionally
 * with its percent label, and touches are turned into an angle to choose a slice and notify the
 * listener.
 */
package com.cyralia.onepulse.view.results;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.listeners.OnAnswerSelectedListener;
import com.cyralia.onepulse.model.ResultAnswer;
import com.cyralia.onepulse.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

public class PieChartView extends View {
    //custom attributes

    public static final float START_ANGLE = 270;
    /**
     * Angles follow Canvas.drawArc, measured in degrees clockwise from 3 o'clock, so START_ANGLE
     * 270 points straight up and a ±180 sweep covers one half of the circle.
     */
    public static final float HALF_CIRCLE = 180;
    public static final String DEFAULT_SHADOW_COLOR = "#28000000";
    private static final String TAG = "PieChartView";
    /**
     * Applied only under GRAVITY_LEFT; it widens the selected wedge backwards from its start.
     */
    public static final float SELECTED_PIE_DELTA_ANGLE = 5;
    /**
     * GRAVITY_LEFT centers the pie on x=0 and shows its right half; GRAVITY_RIGHT centers it on
     * the right edge and shows its left half.
     */
    public static final int GRAVITY_RIGHT = 0;
    public static final int GRAVITY_LEFT = 1;

    private int pieRadius;
    private Paint mPaint, mLinesPaint;
    private RectF boundsRect;

    private int selectedPieIndex;
    private int selectedShadowOffset;
    private int pieLineOffset;
    private int selectedRadiusOffset;
    /**
     * Always pieRadius + selectedRadiusOffset, so the selected slice sticks out past the base pie
     * by that offset.
     */
    private int selectedPieRadius;
    private RectF selectedBoundsRect;
    private Paint selectedChartPaint;

    /**
     * The sum of all percents; slices divide by it, so they fill exactly 180 degrees even when the
     * percents do not add up to 100.
     */
    private float dataSum;
    private List<ResultAnswer> dataList;
    private OnAnswerSelectedListener mListener;
    /**
     * Positive (clockwise) for left gravity and negative (counterclockwise) for right gravity, so
     * both halves start at the top.
     */
    private float sweepAngle;

    /**
     * Holds the n−1 boundaries between consecutive slices for n answers; the last slice has no
     * entry and runs to the end of the half circle.
     */
    private SlicePoint[] sliceLines;
    private Paint textPaint;
    private boolean showText;
    private Rect textBounds;
    private int chartGravity;

    @IntDef({GRAVITY_RIGHT, GRAVITY_LEFT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChartGravity {
    }

    public void setChartGravity(@ChartGravity int chartGravity) {
        this.chartGravity = chartGravity;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public PieChartView(Context context) {
        super(context);
        init(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        dataSum = 0;
        // Gravity comes from XML only when attrs is non-null; otherwise it stays GRAVITY_LEFT.
        chartGravity = GRAVITY_LEFT;
        if (attrs != null) {
            final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PieChartView, 0, 0);

            try {
                chartGravity = typedArray.getInt(R.styleable.PieChartView_gravity, GRAVITY_LEFT);
            } finally {
                typedArray.recycle();
            }
        }

        int initPieColor = ContextCompat.getColor(context, R.color.purple_light);
        int initShadowColor = Color.parseColor(DEFAULT_SHADOW_COLOR);
        int initSelectedPieColor = ContextCompat.getColor(context, R.color.purple);

        //default makes px from dp
        int pieShadowRadius = (int) Utils.pxFromDp(context.getResources(), 5);
        selectedShadowOffset = (int) Utils.pxFromDp(context.getResources(), 15);
        pieLineOffset = (int) Utils.pxFromDp(context.getResources(), 3);
        pieRadius = (int) Utils.pxFromDp(context.getResources(), 120);
        selectedRadiusOffset = (int) Utils.pxFromDp(context.getResources(), 15);
        selectedPieRadius = pieRadius + selectedRadiusOffset;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(initPieColor);
        mPaint.setShadowLayer(pieShadowRadius, 0, 0, initShadowColor);

        selectedChartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedChartPaint.setColor(initSelectedPieColor);
        selectedChartPaint.setShadowLayer(pieShadowRadius, 0, 0, initShadowColor);

        mLinesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinesPaint.setColor(Color.parseColor("#21673AB7"));
        mLinesPaint.setStrokeWidth(4);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(initSelectedPieColor);
        textPaint.setTypeface(Utils.getTypeface(context, "font/Montserrat_Bold.ttf"));
        textPaint.setTextSize(Utils.sp2px(context.getResources(), 12.83f));
        textPaint.setTextAlign(Paint.Align.LEFT);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // showText is derived from gravity only here, so a later setChartGravity call leaves it
        // unchanged.
        showText = chartGravity == GRAVITY_LEFT;
        textBounds = new Rect();
    }

    public void setOnAnswerSelectedListener(OnAnswerSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * The list must be non-empty, because an empty list makes the sliceLines size −1 and the
     * allocation throws NegativeArraySizeException. requestLayout matters because slice geometry
     * is built only in onMeasure.
     */
    public void initWithAnswers(List<ResultAnswer> data, int selectedPieIndex) {
        this.selectedPieIndex = selectedPieIndex;
        this.dataList = data;
        dataSum = 0;
        for (ResultAnswer answer : data)
            dataSum += answer.getPercent();
        sliceLines = new SlicePoint[dataList.size() - 1];
        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth is valid for the right-gravity
        // bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataList == null || dataList.isEmpty()) return;
        switch (chartGravity) {
            case GRAVITY_LEFT:
                // Both rectangles share a center y of pieRadius + selectedRadiusOffset +
                // selectedShadowOffset, so the base and selected arcs are concentric.
                selectedBoundsRect = new RectF(-selectedPieRadius, selectedShadowOffset, selectedPieRadius, selectedPieRadius * 2 + selectedShadowOffset);
                boundsRect = new RectF(-pieRadius, selectedRadiusOffset + selectedShadowOffset, pieRadius, pieRadius * 2 + selectedRadiusOffset + selectedShadowOffset);
                sweepAngle = HALF_CIRCLE;
                break;
            case GRAVITY_RIGHT:
                sweepAngle = -HALF_CIRCLE;
                boundsRect = new RectF(getMeasuredWidth() - pieRadius, selectedRadiusOffset + selectedShadowOffset, getMeasuredWidth() + pieRadius, pieRadius * 2 + selectedRadiusOffset + selectedShadowOffset);
                selectedBoundsRect = new RectF(getMeasuredWidth() - selectedPieRadius, selectedShadowOffset, getMeasuredWidth() + selectedPieRadius, selectedPieRadius * 2 + selectedShadowOffset);
                break;
        }

        // Boundaries accumulate slice angles from the top. With percents 50, 30 and 20, the slices
        // span 90, 54 and 36 degrees. Left gravity gives boundaries at 360 and 414; right gravity
        // gives 180 and 126. Values past 360 are left as they are.
        float currentDegree = START_ANGLE;
        for (int i = 0; i < dataList.size() - 1; i++) {
            float degree = calculatePieDegrees(i);
            if (chartGravity == GRAVITY_LEFT) currentDegree += degree;
            else if (chartGravity == GRAVITY_RIGHT) currentDegree -= degree;
            // The divider lines stop pieLineOffset short of the base pie's rim.
            SlicePoint slicePoint = new SlicePoint(boundsRect, pieRadius - pieLineOffset, currentDegree);
            sliceLines[i] = slicePoint;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even with no data, so the view still consumes the gesture.
        if (dataList == null || dataList.isEmpty()) return true;
        int index = -1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                index = detectPie(event);
                break;
        }
        if (index != -1 && index != selectedPieIndex) {
            this.selectedPieIndex = index;
            if (mListener != null)
                mListener.onAnswerSelected(selectedPieIndex);
            invalidate();
        }
        return true;
    }

    private int detectPie(MotionEvent event) {
        float xC = event.getX() - boundsRect.centerX();
        float yC = event.getY() - boundsRect.centerY();
        //reference vector points up along the diameter where START_ANGLE lies - so only its height is used
        float selectedAngle = -boundsRect.centerY();
        // The reference vector is (0, −centerY), so the cosine reduces to −yC / |touch vector|.
        // That is 1 straight up, 0 level with the center and −1 straight down, whatever the sign
        // of x.
        float scalarProduct = (yC * selectedAngle);
        double vectorLengths = Math.hypot(xC, yC) * Math.hypot(0, selectedAngle);
        double cosFi = scalarProduct / vectorLengths;
        double degreeAngle;
        // acos gives 0–180 degrees measured from the top. Left gravity adds it clockwise from 270
        // and right gravity subtracts it, matching each visible half. A touch level with the
        // center on the left-gravity pie gives 270 + 90 = 360.
        if (chartGravity == GRAVITY_RIGHT)
            degreeAngle = START_ANGLE - Math.toDegrees(Math.acos(cosFi));
        else degreeAngle = START_ANGLE + Math.toDegrees(Math.acos(cosFi));
        // Left boundaries increase and right boundaries decrease, so the first boundary beyond the
        // touch angle in the sweep direction marks the slice. With left boundaries 360 and 414, an
        // angle of 380 selects slice 1.
        for (int i = 0; i < sliceLines.length; i++) {
            final SlicePoint slicePoint = sliceLines[i];
            if (chartGravity == GRAVITY_RIGHT) {
                if (degreeAngle >= slicePoint.degree) return i;
            } else if (chartGravity == GRAVITY_LEFT) {
                if (degreeAngle < slicePoint.degree) return i;
            }
        }
        // Angles past every boundary fall in the last slice. A touch exactly at the center also
        // lands here, because 0/0 makes the angle NaN and every comparison fails.
        return sliceLines.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList == null || dataList.isEmpty()) return;
        //draw pie
        canvas.drawArc(boundsRect, START_ANGLE, sweepAngle, true, mPaint);
        for (SlicePoint slicePoint : sliceLines) {
            canvas.drawLine(slicePoint.startLineX, slicePoint.startLineY, slicePoint.endLineX, slicePoint.endLineY, mLinesPaint);
        }

        float sweep = calculatePieDegrees(selectedPieIndex);
        float start;
        // The last slice has no boundary of its own. It is anchored at the half circle's end, 90
        // degrees: for right gravity it starts there, and for left gravity it ends there.
        if (selectedPieIndex > sliceLines.length - 1)
            if (chartGravity == GRAVITY_RIGHT)
                start = START_ANGLE - HALF_CIRCLE;
            else start = START_ANGLE + HALF_CIRCLE - sweep;
        else {
            SlicePoint slicePoint = sliceLines[selectedPieIndex];
            // A positive sweep is drawn clockwise from the start. Under right gravity a slice
            // therefore starts at its own boundary; under left gravity it starts sweep degrees
            // before its boundary.
            if (chartGravity == GRAVITY_RIGHT)
                start = slicePoint.degree;
            else start = slicePoint.degree - sweep;
        }
        if (chartGravity == GRAVITY_LEFT) {
            start -= SELECTED_PIE_DELTA_ANGLE;
            sweep += SELECTED_PIE_DELTA_ANGLE;
        }

        // The wedge is drawn on the larger, concentric selectedBoundsRect, so it extends
        // selectedRadiusOffset past the base pie.
        canvas.drawArc(selectedBoundsRect, start, sweep, true, selectedChartPaint);
        if (showText) {
            // The label sits at the wedge's middle angle. The radial offset grows with that angle:
            // a third of selectedRadiusOffset below 330, half below 390, and the full offset
            // beyond. A left-gravity mid-angle of 300 uses a third.
            float angleDegree = (start + (sweep / 2));
            //selectedRadiusOffset - max shift to right side of slice
            int textOffset;
            if (angleDegree < 330) textOffset = selectedRadiusOffset / 3;
            else if (angleDegree < 390) textOffset = selectedRadiusOffset / 2;
            else textOffset = selectedRadiusOffset;
            int textRadius = selectedPieRadius + textOffset;
            // Standard polar-to-Cartesian conversion around the selected arc's center, matching
            // drawArc's clockwise angle convention. The text is left-aligned, so it starts at this
            // point.
            float textX = (float) (selectedBoundsRect.centerX() + textRadius * Math.cos(Math.toRadians(angleDegree)));
            float textY = (float) (selectedBoundsRect.centerY() + textRadius * Math.sin(Math.toRadians(angleDegree)));
            String text = String.format(Locale.US, "%.0f%%", dataList.get(selectedPieIndex).getPercent());
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    /**
     * The slice angle is percent × 180 / dataSum. For example, 30 out of a sum of 100 gives 54
     * degrees.
     */
    private float calculatePieDegrees(int pieIndex) {
        return (float) (dataList.get(pieIndex).getPercent() * HALF_CIRCLE / dataSum);
    }

    /**
     * Stores a boundary angle and the divider line from the pie's center out along that angle.
     */
    private final class SlicePoint {
        float degree;
        float startLineX;
        float startLineY;
        float endLineX;
        float endLineY;

        public SlicePoint(RectF origin, float radius, float angle) {
            this.degree = angle;
            this.startLineX = origin.centerX();
            this.endLineX = (float) (origin.centerX() + radius * Math.cos(Math.toRadians(angle)));
            // This reads the enclosing boundsRect rather than origin. The two are the same
            // rectangle, since onMeasure passes boundsRect.
            this.startLineY = boundsRect.centerY();
            this.endLineY = (float) (this.startLineY + radius * Math.sin(Math.toRadians(angle)));
        }
    }
}
