/*
 * Shows a fixed four-row screen for a user who is waiting in a full queue: a header, a ticket
 * image with the user's queue rank, a body message and a bottom spacer. The rows are built once in
 * the constructor. getItemViewType maps each row's type string to a view-type constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from string
 * resources and from the PulseEnrol passed in. The adapter listens on the default EventBus for
 * QueueStatusEvent and rebinds only the image row, so the rank shown follows
 * pulseEnrol.getQueuePosition(). Registration follows the RecyclerView's window attachment and
 * stops for good once an event asks to unsubscribe.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.QueueStatusEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueuedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = QueuedAdapter.class.getSimpleName();
    /**
     * These constants are returned by getItemViewType and matched in onCreateViewHolder. A value
     * produced by one that the other does not handle makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_BODY = 2;
    private static final int TYPE_SPACE = 4;

    /**
     * Read on every bind of the image row. The rank it shows only changes on screen when a
     * QueueStatusEvent triggers a rebind of that row.
     */
    private PulseEnrol pulseEnrol;
    private ArrayList<MultipleModelRow> multipleModelRowList;
    /**
     * Set once an unsubscribe event arrives. It stops the attach listener from registering again,
     * so a RecyclerView that leaves and re-enters the window no longer receives events after that.
     */
    private boolean queueUnsubscribed = false;

    /**
     * Added to the RecyclerView in onAttachedToRecyclerView, so the EventBus registration follows
     * the list's presence in the window.
     */
    private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // The isRegistered check is needed because the constructor has already registered, and
            // EventBus rejects registering the same subscriber twice.
            if (!queueUnsubscribed && !EventBus.getDefault().isRegistered(QueuedAdapter.this)) {
                EventBus.getDefault().register(QueuedAdapter.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Guarded because an unsubscribe event may already have removed this subscriber.
            if (EventBus.getDefault().isRegistered(QueuedAdapter.this)) {
                EventBus.getDefault().unregister(QueuedAdapter.this);
            }
        }
    };

    /**
     * The default EventBus keeps a reference to this adapter until an event with isUnsubscribe
     * arrives or its RecyclerView leaves the window.
     */
    public QueuedAdapter(PulseEnrol pulseEnrol) {
        this.pulseEnrol = pulseEnrol;
        // Insertion order fixes the positions: header 0, image 1, body 2, spacer 3. This adapter
        // only reads the type string of each MultipleModelRow.
        multipleModelRowList = new ArrayList<>();
        multipleModelRowList.add(new MultipleModelRow("header", "", ""));
        multipleModelRowList.add(new MultipleModelRow("image", "", ""));
        multipleModelRowList.add(new MultipleModelRow("body", "", ""));
        multipleModelRowList.add(new MultipleModelRow("emptySpace", "", ""));

        // Registers immediately, before any RecyclerView is attached, so events sent before the
        // list reaches the window still update pulseEnrol-driven binds.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder. The throw cannot be reached for the four
        // values getItemViewType returns.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_queued_header, parent, false);
            return new QueuedAdapter.HeaderViewHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_queued_image, parent, false);
            return new QueuedAdapter.ImageViewHolder(view);
        } else if (viewType == TYPE_BODY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_queued_body, parent, false);
            return new QueuedAdapter.BodyViewHolder(view);
        } else if (viewType == TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            return new QueuedAdapter.SpaceViewHolder(view);
        }

        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast in each branch relies on getItemViewType having mapped the same type string to
        // the holder class created for it. Changing one mapping without the other gives a
        // ClassCastException.
        MultipleModelRow multipleModelRow = multipleModelRowList.get(position);
        if (multipleModelRow != null) {
            if (multipleModelRow.getType().equals("header")) {
                QueuedAdapter.HeaderViewHolder headerViewHolder = (QueuedAdapter.HeaderViewHolder) holder;
                headerViewHolder.itemTitleTextView.setText(holder.itemView.getContext().getString(R.string.we_re_fully_booked));
                headerViewHolder.itemSubtitleTextView.setText(holder.itemView.getContext().getString(R.string.there_are_no_free_spots));
            } else if (multipleModelRow.getType().equals("image")) {
                QueuedAdapter.ImageViewHolder imageViewHolder = (QueuedAdapter.ImageViewHolder) holder;
                imageViewHolder.itemImageView.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.general_ticket));
                // The rank is read fresh from pulseEnrol on every bind. For example, a queue
                // position of 7 shows "7" above the rank label.
                imageViewHolder.itemQueueRankValueTextView.setText(String.valueOf(pulseEnrol.getQueuePosition()));
                imageViewHolder.itemQueueRankTextView.setText(holder.itemView.getContext().getString(R.string.queue_rank));

                // Set visible explicitly. The other queue adapters inflate the same image layout
                // and set these two views to GONE.
                imageViewHolder.itemQueueRankValueTextView.setVisibility(View.VISIBLE);
                imageViewHolder.itemQueueRankTextView.setVisibility(View.VISIBLE);
            } else if (multipleModelRow.getType().equals("body")) {
                QueuedAdapter.BodyViewHolder bodyViewHolder = (QueuedAdapter.BodyViewHolder) holder;
                bodyViewHolder.itemTextView.setText(holder.itemView.getContext().getString(R.string.you_can_keep_your_reservation));

            } else if (multipleModelRow.getType().equals("emptySpace")) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return multipleModelRowList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener covers cases that onAttachedToRecyclerView alone misses: the RecyclerView
        // can leave and rejoin the window while the adapter stays attached to it.
        recyclerView.addOnAttachStateChangeListener(attachStateListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The listener is removed before unregistering, so a later window attach of this
        // RecyclerView cannot re-register an adapter it no longer shows.
        recyclerView.removeOnAttachStateChangeListener(attachStateListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than header, image or body falls through to TYPE_SPACE. This includes
        // "emptySpace" and a null row.
        MultipleModelRow multipleModelRow = multipleModelRowList.get(position);
        if (multipleModelRow != null) {
            if (multipleModelRow.getType().equals("header")) {
                return TYPE_HEADER;
            } else if (multipleModelRow.getType().equals("image")) {
                return TYPE_IMAGE;
            } else if (multipleModelRow.getType().equals("body")) {
                return TYPE_BODY;
            } else if (multipleModelRow.getType().equals("emptySpace")) {

            }
        }

        return TYPE_SPACE;
    }

    /**
     * Holders cache the child views, which are looked up once per inflated layout.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTitleTextView;
        FontTextView itemSubtitleTextView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            itemTitleTextView = itemView.findViewById(R.id.pulse_queued_title);
            itemSubtitleTextView = itemView.findViewById(R.id.pulse_queued_subtitle);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImageView;
        TextView itemQueueRankValueTextView;
        TextView itemQueueRankTextView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            itemImageView = itemView.findViewById(R.id.pulse_queued_img);
            itemQueueRankValueTextView = itemView.findViewById(R.id.pulse_queued_rank);
            itemQueueRankTextView = itemView.findViewById(R.id.pulse_queued_rank_text);
        }
    }

    private class BodyViewHolder extends RecyclerView.ViewHolder {
        FontTextView itemTextView;

        BodyViewHolder(@NonNull View itemView) {
            super(itemView);

            itemTextView = itemView.findViewById(R.id.pulse_queued_description);
        }
    }

    class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    /**
     * Delivered on the main thread, so notifyItemChanged is called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueStatusEventReceived(QueueStatusEvent queueStatusEvent) {
        Utils.logd(TAG, "onQueueStatusEventReceived");

        // Scans every row for the image view type. With the fixed rows this finds position 1; if
        // several rows matched, the last one would win.
        int itemCount = getItemCount();
        int imagePosition = -1;
        for (int i = 0; i < itemCount; i++) {
            int itemViewType = getItemViewType(i);
            if (itemViewType == TYPE_IMAGE) {
                imagePosition = i;
            }
        }

        // A value of -1 means no image row was found, and nothing is redrawn.
        if (imagePosition != -1) {
            notifyItemChanged(imagePosition);
        }

        // After this, the flag blocks the attach listener from registering this adapter again.
        if (queueStatusEvent.isUnsubscribe()) {
            queueUnsubscribed = true;
            EventBus.getDefault().unregister(this);
        }
    }
}
