/*
 * Shows a fixed four-row screen telling the user their turn in the queue has come, with a body
 * line that counts down the seconds left. The rows are built once in the constructor and mapped to
 * view types by getItemViewType. onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Each QueueCountdownEvent from the default EventBus stores a new
 * countdown and rebinds the body row, which rebuilds its sentence with the time part in a bold
 * typeface. The countdown field is the only state shared between the event handler and binding.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.QueueCountdownEvent;
import com.cyralia.onepulse.utils.CustomTypefaceSpan;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueuedReadyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = QueuedReadyAdapter.class.getSimpleName();
    /**
     * These constants are shared by getItemViewType and onCreateViewHolder. A value returned by
     * the first but not handled by the second makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_BODY = 2;
    private static final int TYPE_SPACE = 4;

    private ArrayList<MultipleModelRow> multipleModelRowList;

    public QueuedReadyAdapter() {
        // Insertion order fixes the positions: header 0, image 1, body 2, spacer 3. Only each
        // row's type string is read.
        multipleModelRowList = new ArrayList<>();
        multipleModelRowList.add(new MultipleModelRow("header", "", ""));
        multipleModelRowList.add(new MultipleModelRow("image", "", ""));
        multipleModelRowList.add(new MultipleModelRow("body", "", ""));
        multipleModelRowList.add(new MultipleModelRow("emptySpace", "", ""));

        // Registered here. The only unregister call is in onQueueCountdownEventReceived, so events
        // keep arriving until one has isUnsubscribe set.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
        // Each cast relies on getItemViewType mapping the same type string to the holder created
        // for it.
        MultipleModelRow multipleModelRow = multipleModelRowList.get(position);
        if (multipleModelRow != null) {
            if (multipleModelRow.getType().equals("header")) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.itemTitleTextView.setText(holder.itemView.getContext().getString(R.string.its_your_turn));
                headerViewHolder.itemSubtitleTextView.setText(holder.itemView.getContext().getString(R.string.the_wait_is_now_over_nyour_place_is_confirmed_in_the_pulse));
            } else if (multipleModelRow.getType().equals("image")) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.itemImageView.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ticket_check));

                // QueuedAdapter shows these rank views in the same layout; here both are removed
                // with GONE.
                imageViewHolder.itemQueueRankValueTextView.setVisibility(View.GONE);
                imageViewHolder.itemQueueRankTextView.setVisibility(View.GONE);
            } else if (multipleModelRow.getType().equals("body")) {
                BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
                String timeString;
                // Uses the plural resource by default and switches to the singular one only when
                // countdown is exactly 1. For example, 10 and 0 both use the plural.
                timeString = holder.itemView.getContext().getString(R.string.seconds, countdown.toString());
                if (countdown == 1) {
                    timeString = holder.itemView.getContext().getString(R.string.second, countdown.toString());
                }
                // The time text is formatted into the full sentence and then found again with
                // indexOf, so only that part gets the span. The format must contain timeString
                // verbatim; otherwise indexOf returns -1 and setSpan rejects the range.
                String fullString = holder.itemView.getContext().getString(R.string.you_have_ten_seconds, timeString);
                Spannable spannable = new SpannableString(fullString);
                // The span runs from the first occurrence of timeString to that index plus its
                // length. For example, a start of 9 and a timeString length of 10 cover 9 to 19.
                // The typeface comes from Utils.getTypeface, called with the FacebookSdk
                // application context cast to OnePulseApp.
                spannable.setSpan(new CustomTypefaceSpan(fullString, Utils.getTypeface((OnePulseApp)FacebookSdk.getApplicationContext(), "font/Montserrat_Bold.ttf")), fullString.indexOf(timeString), (fullString.indexOf(timeString) + timeString.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bodyViewHolder.itemTextView.setText(spannable);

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
        // Any type other than header, image or body falls back to TYPE_SPACE. This includes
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

    // region action notify data changes for countdown

    Integer countdown = 10;

    /**
     * Delivered on the main thread, so the rebind request is made on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueCountdownEventReceived(QueueCountdownEvent queueCountdownEvent) {
        Utils.logd(TAG, "onQueueCountdownEventReceived");

        int itemCount = getItemCount();
        // Stored before the rebind because onBindViewHolder reads this field. It starts at 10,
        // which covers binds made before any event arrives.
        countdown = queueCountdownEvent.getCountdown();
        int bodyPosition = -1;
        // Finds the body row's position, which is 2 with the fixed rows. If several rows matched,
        // the last one would win.
        for (int i = 0; i < itemCount; i++) {
            int itemViewType = getItemViewType(i);
            if (itemViewType == TYPE_BODY) {
                bodyPosition = i;
            }
        }

        // The row is only rebound when a body row exists and countdown is not null.
        if (bodyPosition != -1 && countdown != null) {
            notifyItemChanged(bodyPosition);
        }

        // Unregistering here stops all further countdown events for this adapter instance.
        if (queueCountdownEvent.isUnsubscribe()) {
            EventBus.getDefault().unregister(this);
        }
    }
    // endregion
}
