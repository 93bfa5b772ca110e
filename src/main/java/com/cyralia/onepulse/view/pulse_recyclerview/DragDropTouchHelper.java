package com.cyralia.onepulse.view.pulse_recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.adapter.holder.DraggableViewHolder;

/**
 * Vertical drag of answer rows (DraggableViewHolder) among themselves. The drag is started by the
 * holder itself after a held press, so long-press drag and swiping are off.
 */
public class DragDropTouchHelper extends ItemTouchHelper.Callback {

    private final DragTouchHelperAdapter adapter;

    public DragDropTouchHelper(DragTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof DraggableViewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
        return 0;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Answers change places only with other answers, never with the header or comment rows.
        return target instanceof DraggableViewHolder;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
