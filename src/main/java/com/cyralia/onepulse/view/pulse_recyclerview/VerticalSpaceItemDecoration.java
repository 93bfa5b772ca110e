/*
 * Gives every row but the last a bottom offset, so RecyclerView leaves a fixed gap of that many
 * pixels below it. Rows without an adapter position get no gap.
 */
package com.cyralia.onepulse.view.pulse_recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed gap in pixels below every row but the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 3 items, positions 0 and 1 get the gap and position 2 does not; a child not yet
        // bound to a position gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
