package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list with an optional parallax header on top, then a list header, then the main rows.
 * Adapter positions: 0 is the parallax header when enabled; the list header follows (main
 * position -1 in getMainItemType); main row i sits at adapter position i + sizeDiff.
 * While the list scrolls, the header's content moves at half speed inside its row (when parallax
 * is on) and the listener is told how far the header has been scrolled away.
 */
public abstract class ParallaxRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = Integer.MAX_VALUE;

    protected Context context;
    protected RecyclerView recyclerView;

    /**
     * Adapter position minus main row index: the parallax header (if enabled) plus the list header.
     */
    protected int sizeDiff = 1;

    private boolean enableHeader;
    private final boolean parallax;
    private OnParallaxEventListener parallaxListener;

    public interface OnParallaxEventListener {
        /**
         * @param percentage the scrolled-away part of the header: 0 at rest, 0.5 at half its height
         */
        void onParallaxScroll(float percentage, HeaderHolder header);
    }

    public ParallaxRecyclerAdapter(RecyclerView recyclerView, boolean parallax) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        this.parallax = parallax;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                translateHeader();
            }
        });
    }

    protected abstract int getMainItemCount();

    /**
     * @param position main row index, or -1 for the list header
     */
    protected abstract int getMainItemType(int position);

    protected abstract VH onCreateMainViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindMainViewHolder(VH holder, int position);

    protected abstract HeaderHolder onCreateHeaderViewHolder(ViewGroup parent);

    protected abstract <HH extends HeaderHolder> void onBindHeaderViewHolder(HH holder);

    public void setParallaxListener(OnParallaxEventListener listener) {
        this.parallaxListener = listener;
    }

    public void setEnableHeader(boolean enableHeader) {
        this.enableHeader = enableHeader;
        this.sizeDiff = enableHeader ? 2 : 1;
    }

    public void notifyMainItemChanged(int position) {
        notifyItemChanged(position + sizeDiff);
    }

    @Override
    public int getItemCount() {
        return getMainItemCount() + sizeDiff;
    }

    @Override
    public int getItemViewType(int position) {
        if (enableHeader && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return getMainItemType(position - sizeDiff);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            HeaderHolder header = onCreateHeaderViewHolder(parent);
            if (header instanceof PulseAdapter.SizeChangeableI) {
                ((PulseAdapter.SizeChangeableI) header).setContentSize(header.height);
            }
            return header;
        }
        return onCreateMainViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder && getItemViewType(position) == VIEW_TYPE_HEADER) {
            onBindHeaderViewHolder((HeaderHolder) holder);
        } else {
            onBindMainViewHolder((VH) holder, position - sizeDiff);
        }
    }

    private void translateHeader() {
        if (!enableHeader) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (!(holder instanceof HeaderHolder)) {
            return;
        }
        HeaderHolder header = (HeaderHolder) holder;
        int scrolled = Math.max(0, -header.itemView.getTop());
        if (parallax && header.itemView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) header.itemView;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setTranslationY(scrolled / 2f);
            }
        }
        if (parallaxListener != null && header.height > 0) {
            parallaxListener.onParallaxScroll((float) scrolled / header.height, header);
        }
    }

    /**
     * The parallax header row, created with its content sized to the header height. With a
     * placeholder the row never gets shorter than that height, so it keeps its place while an
     * image is still loading.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {

        final int height;

        public HeaderHolder(View itemView, int height, boolean withPlaceholder) {
            super(itemView);
            this.height = height;
            if (withPlaceholder) {
                itemView.setMinimumHeight(height);
            }
        }
    }
}
