package com.cyralia.onepulse.view.pulse_recyclerview;

/**
 * An adapter whose rows can be reordered by DragDropTouchHelper.
 */
public interface DragTouchHelperAdapter {

    /**
     * Moves the row at one adapter position to another; returns true when the move was made.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
