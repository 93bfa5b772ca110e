package com.cyralia.onepulse.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with page numbers 2, 3 and so on (page 1 is the first load) when the list
 * scrolls within visibleThreshold items of its end. Works only with a LinearLayoutManager.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    /**
     * Starts as true, so the item count must first grow above zero before the first onLoadMore.
     */
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private static final int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView.Adapter adapter;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A new adapter is a reload of page 1, so the count starts over.
        if (recyclerView.getAdapter() != adapter) {
            adapter = recyclerView.getAdapter();
            previousTotal = 0;
            current_page = 1;
            loading = true;
        }

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            // The waiting state clears only when the item count grows. If a load adds no items, no
            // further loads are triggered.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 50 items, 10 on screen, first visible at 35. Then 50 - 10 = 40 <= 35 + 5, so
        // the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;

            onLoadMore(current_page);

            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
