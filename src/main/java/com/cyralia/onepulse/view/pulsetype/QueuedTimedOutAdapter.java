/*
 * Shows a fixed four-row screen with the times_up title and no subtitle, a closed-ticket image
 * without a rank, a message taken from ten_seconds_are_up, and a bottom spacer. The rows are built
 * once in the constructor. getItemViewType maps each row's type string to a view-type constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from resources.
 * No events or data changes reach this adapter, so each position always binds to the same content.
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
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;

public class QueuedTimedOutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = QueuedTimedOutAdapter.class.getSimpleName();
    /**
     * These constants link getItemViewType to onCreateViewHolder. Any value one produces that the
     * other lacks ends in the RuntimeException there.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_BODY = 2;
    private static final int TYPE_SPACE = 4;

    private ArrayList<MultipleModelRow> multipleModelRowList;

    public QueuedTimedOutAdapter() {
        // Positions follow insertion order: header 0, image 1, body 2, spacer 3. This adapter
        // reads only each row's type string.
        multipleModelRowList = new ArrayList<>();
        multipleModelRowList.add(new MultipleModelRow("header", "", ""));
        multipleModelRowList.add(new MultipleModelRow("image", "", ""));
        multipleModelRowList.add(new MultipleModelRow("body", "", ""));
        multipleModelRowList.add(new MultipleModelRow("emptySpace", "", ""));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the same layouts as the other queue adapters, which is why the rank views in
        // the image row are hidden on bind.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_queued_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_queued_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == TYPE_BODY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_queued_body, parent, false);
            return new BodyViewHolder(view);
        } else if (viewType == TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            return new SpaceViewHolder(view);
        }

        // Cannot be reached for the four values getItemViewType returns.
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts depend on getItemViewType mapping each type string to the holder class built
        // for it. A mismatch raises a ClassCastException here.
        MultipleModelRow multipleModelRow = multipleModelRowList.get(position);
        if (multipleModelRow != null) {
            if (multipleModelRow.getType().equals("header")) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.itemTitleTextView.setText(holder.itemView.getContext().getString(R.string.times_up));

                // INVISIBLE keeps the subtitle's space in the layout, so the header keeps the same
                // height as screens that show a subtitle.
                headerViewHolder.itemSubtitleTextView.setVisibility(View.INVISIBLE);
            } else if (multipleModelRow.getType().equals("image")) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.itemImageView.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.closed_ticket));

                // GONE drops the rank value and label from the layout, so only the closed-ticket
                // image remains in the row.
                imageViewHolder.itemQueueRankValueTextView.setVisibility(View.GONE);
                imageViewHolder.itemQueueRankTextView.setVisibility(View.GONE);
            } else if (multipleModelRow.getType().equals("body")) {
                BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
                bodyViewHolder.itemTextView.setText(holder.itemView.getContext().getString(R.string.ten_seconds_are_up));

            } else if (multipleModelRow.getType().equals("emptySpace")) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return multipleModelRowList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types other than header, image or body return TYPE_SPACE. This covers "emptySpace" and a
        // null row.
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
     * Holders hold on to the child views, which are found once per inflated layout.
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

    /**
     * Nothing is bound to the spacer; its layout alone supplies the bottom space.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
