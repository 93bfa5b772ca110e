/*
 * A seek bar whose displayed value is minValue + progress * step, rather than the raw progress. It
 * registers itself as its own change listener. While the user drags, it moves an optional popup
 * TextView so it stays centred over the thumb, writes the value into it and reports the value to
 * an OnSliderValueChanged listener. It hides the popup when tracking stops. Whenever the popup
 * exists but is hidden, onDraw paints the value in white on the thumb instead. onProgressChanged
 * reads mThumb, so a thumb must have been set through setThumb before a popup is attached.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cyralia.onepulse.R;

public class ThumbSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private Drawable mThumb;

    /**
     * Value shown at progress 0.
     */
    private int minValue = 1;

    /**
     * Defaults to 0, so every progress shows minValue until setStep is called; with minValue 1 and
     * step 5, progress 3 shows 16.
     */
    private int step;

    private TextView popupView;

    private OnSliderValueChanged mListener;

    private Paint textPaint = new Paint();

    public interface OnSliderValueChanged {
        void onValueChanged(int value);
    }

    public void setOnSliderValueChanged(OnSliderValueChanged listener) {
        mListener = listener;
    }

    public ThumbSeekBar(Context context) {
        super(context);
        // init never reads its argument, so passing null here has no effect.
        init(null);
    }

    public ThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // SeekBar holds a single change listener, so a caller that sets its own listener replaces
        // this one and the popup stops updating.
        setOnSeekBarChangeListener(this);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        // Starting size only; onDraw lowers this size on the shared paint to fit the thumb and
        // never raises it again, so later draws begin from the reduced size.
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.medium_text_size));
        textPaint.setColor(Color.WHITE);
    }

    public TextView getPopupView() {
        return popupView;
    }

    public void setPopupView(TextView popupView) {
        this.popupView = popupView;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (popupView != null) {
            // Only a user drag reveals the popup; programmatic progress changes still move and
            // relabel it but leave it hidden.
            if (popupView.getVisibility() != View.VISIBLE && fromUser) {
                popupView.setVisibility(View.VISIBLE);
            }
            Rect r = mThumb.getBounds();
            // Converts the thumb centre, which is relative to the seek bar, into the parent's
            // coordinates and centres the popup on it; with getX 40, centerX 100 and a popup width
            // of 60, the popup's X is 110.
            float popupViewX = seekBar.getX() + r.centerX() - popupView.getMeasuredWidth() / 2;
            popupView.setX(popupViewX);
            int id = minValue + progress * step;
            if (mListener != null) mListener.onValueChanged(id);
            popupView.setText(String.valueOf(id));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (popupView != null) {
            popupView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing on the thumb only while the popup is hidden keeps the value from appearing in
        // both places at once.
        if (popupView != null && popupView.getVisibility() != View.VISIBLE && getThumb() != null) {
            String text = String.valueOf(minValue + getProgress() * step);
            float textSize = textPaint.getTextSize();
            float textWidth = textPaint.measureText(text);
            if (textWidth > getThumb().getBounds().width()) {
                // Shrinks the text one pixel at a time until it is no wider than the thumb.
                while (textWidth > getThumb().getBounds().width()) {
                    textSize--;
                    textPaint.setTextSize(textSize);
                    textWidth = textPaint.measureText(text);
                }
            }
            // The Y value is the baseline for which the text is vertically centred, because ascent
            // is negative; the X value centres the text horizontally, then shifts it 4 pixels
            // right.
            canvas.drawText(text,
                    getThumb().getBounds().centerX() - textWidth/2 + 4,
                    getThumb().getBounds().centerY() - (textPaint.descent() + textPaint.ascent())/2,
                    textPaint);
        }
    }
}
