package com.cyralia.onepulse.view.pulse_recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;

/**
 * Draws a thin grey line, inset by the list's padding, under every row of a vertical list but the
 * last. It takes no space of its own: the line lies over the bottom edge of the row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int height;

    public DividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.border_grey));
        paint.setStyle(Paint.Style.FILL);
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, bottom - height, right, bottom, paint);
        }
    }
}
