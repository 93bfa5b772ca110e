/*
 * Draws a divider over the bottom edge of each visible row after the rows are drawn, so the rows
 * take no extra space for it. The colour and a thickness of one dp in whole pixels are fixed at
 * construction. Which rows get a line is decided from each child's adapter position and the item
 * count of the current layout pass.
 */
package com.cyralia.onepulse.view.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;

/**
 * Draws a 1dp horizontal line under each row of a vertical list. With skipFirst the first row (a
 * header) gets no line; without drawAfterLast the last row gets none either.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int dividerHeight;
    private final boolean skipFirst;
    private final boolean drawAfterLast;

    /**
     * Uses the light input-line colour.
     */
    public SimpleDividerItemDecoration(Context context, boolean skipFirst, boolean drawAfterLast) {
        this(context, R.color.create_input_inactive, skipFirst, drawAfterLast);
    }

    public SimpleDividerItemDecoration(Context context, @ColorRes int colorRes, boolean skipFirst, boolean drawAfterLast) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
        // The thickness is the density rounded to whole pixels but never below 1: density 2.625
        // gives 3 px, density 0.4 rounds to 0 and is raised to 1.
        dividerHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        this.skipFirst = skipFirst;
        this.drawAfterLast = drawAfterLast;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The last row is found from the state's item count, so the check follows the adapter size
        // of this layout pass rather than how many children are on screen.
        int itemCount = state.getItemCount();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A child with no adapter position gets no line, because none of the first or last row
            // rules can be checked for it.
            if (position == RecyclerView.NO_POSITION
                    || (skipFirst && position == 0)
                    || (!drawAfterLast && position == itemCount - 1)) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line ends at the outer edge of the row's bottom margin and follows translationY,
            // so it moves with a row while the row animates. It is drawn from dividerHeight px
            // above that edge down to the edge.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top - dividerHeight, right, top, paint);
        }
    }
}
