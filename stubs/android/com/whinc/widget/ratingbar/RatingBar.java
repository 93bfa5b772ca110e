// Stand-in for the whinc RatingBar widget, which no registry serves: a row of drawn stars (5 unless set);
// tapping star n sets the count to n and tells the listener.
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    private int maxCount;
    private int count;
    private OnRatingChangeListener onRatingChangeListener;

    public interface OnRatingChangeListener {
        void onChange(RatingBar view, int preCount, int curCount);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setMaxCount(5);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        count = Math.min(count, maxCount);
        removeAllViews();
        int size = Math.round(36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < maxCount; i++) {
            final int starCount = i + 1;
            Star star = new Star(getContext());
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCountFromTap(starCount);
                }
            });
            addView(star, new LayoutParams(size, size));
        }
        refreshStars();
    }

    public int getCount() {
        return count;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    private void setCountFromTap(int newCount) {
        int old = count;
        count = newCount;
        refreshStars();
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onChange(this, old, newCount);
        }
    }

    private void refreshStars() {
        for (int i = 0; i < getChildCount(); i++) {
            Star star = (Star) getChildAt(i);
            star.filled = i < count;
            star.setSelected(star.filled);
            star.invalidate();
        }
    }

    /** A five-pointed star: filled amber when counted, grey outline when not. */
    private static class Star extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        boolean filled;

        Star(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float outer = Math.min(cx, cy) * 0.9f;
            float inner = outer * 0.45f;
            path.reset();
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float x = cx + (float) (Math.cos(angle) * r);
                float y = cy + (float) (Math.sin(angle) * r);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(outer * 0.12f);
            paint.setColor(filled ? Color.rgb(0xFF, 0xB3, 0x00) : Color.rgb(0x9E, 0x9E, 0x9E));
            canvas.drawPath(path, paint);
        }
    }
}
