package com.cyralia.onepulse.view.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid. The first extraItemsCount rows (full-width headers
 * such as a spacer) get no spacing. With includeEdge the outer edges get the same spacing as the
 * gaps between cells.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;
    private final int extraItemsCount;
    private final boolean includeEdge;

    public GridItemDecoration(int spacing, int spanCount, int extraItemsCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.extraItemsCount = extraItemsCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - extraItemsCount;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        int column = position % spanCount;

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
