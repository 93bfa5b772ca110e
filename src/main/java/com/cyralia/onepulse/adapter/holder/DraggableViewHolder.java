/*
 * List row whose text view starts a drag through the container's ItemTouchHelper once the finger
 * rests on it for a long-press delay. The touch listener records the down point and schedules a
 * delayed check. An up, a cancel, or a move past a small threshold clears the pending press. The
 * container is asked for its helper only when the delay runs out, so the helper can be attached
 * after the holder is built.
 */
package com.cyralia.onepulse.adapter.holder;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class DraggableViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.pulse_list_item)
    public TextView textView;

    private DragContainer dragContainer;

    public DraggableViewHolder(View itemView, DragContainer dragContainer) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        this.dragContainer = dragContainer;

        textView.setOnTouchListener(new View.OnTouchListener() {
            // Distance in pixels from the down point, along either axis, beyond which the press
            // counts as a scroll and no drag starts.
            private final float SCROLL_THRESHOLD = 15;
            private int longClickDuration = 300; // in ms
            private boolean isOnClick;
            private float mDownX;
            private float mDownY;
            // Counts presses so that a delayed check can tell whether it still belongs to the
            // latest touch.
            private int pressCount;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every branch returns true, so the text view consumes each event and gets no
                // ordinary click or long-click handling of its own.
                switch(event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();
                        isOnClick = true;
                        final int press = ++pressCount;

                        // A new Handler is created for each press, and its delayed task is never
                        // removed. Cancelling the drag therefore rests on isOnClick being cleared
                        // by up, cancel or move, and on no later press having begun.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // For example, a down, a lift and a new down within 300 ms raise
                                // pressCount to 2. The first task then sees press 1 and does
                                // nothing.
                                if(isOnClick && press == pressCount) {
                                    if (dragContainer != null && dragContainer.getItemTouchHelper() != null) {
                                        dragContainer.getItemTouchHelper().startDrag(DraggableViewHolder.this);
                                    }
                                }
                            }
                        }, longClickDuration);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isOnClick = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if(isOnClick){
                            if(Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD){
                                isOnClick = false;
                                return true;
                            }
                        }
                        return true;

                }
                return true;
            }
        });

    }

    public interface DragContainer {
        ItemTouchHelper getItemTouchHelper();
    }

}
