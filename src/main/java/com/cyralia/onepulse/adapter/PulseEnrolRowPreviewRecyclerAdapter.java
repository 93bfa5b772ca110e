/*
 * Shows one round image for each answer of a question and keeps a selection mark on at most one
 * answer. A tap clears every answer's selected flag, sets the tapped one, redraws the list and
 * posts a click event that carries the tapped position. The adapter also subscribes on the default
 * EventBus to scroll events, which move the mark to the reported index on rows now on screen
 * without changing any answer's flag. Its EventBus registration follows the RecyclerView's window:
 * it registers on construction and on attach, and unregisters on detach.
 */
package com.cyralia.onepulse.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.PulseImagePreviewHolder;
import com.cyralia.onepulse.events.PulseImagePreviewClickEvent;
import com.cyralia.onepulse.events.PulseImageScrolledEvent;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.utils.picasso.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *  A RecyclerView adapter that previews the image answers of a question and marks the selected one.
 */
public class PulseEnrolRowPreviewRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int VIEW_TYPE_ITEM = 0;

    /**
     * Kept so the scroll handler can reach on-screen holders by adapter position.
     */
    private RecyclerView recyclerView = null;
    private PulseQuestion pulseQuestion;



    /**
     * Registers at once so scroll events arrive before the first attach. The isRegistered checks
     * in the listener avoid a second registration, which EventBus rejects with an exception, and
     * avoid unregistering when not registered.
     */
    public PulseEnrolRowPreviewRecyclerAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;
        EventBus.getDefault().register(this);
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(PulseEnrolRowPreviewRecyclerAdapter.this)) {
                    EventBus.getDefault().register(PulseEnrolRowPreviewRecyclerAdapter.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (EventBus.getDefault().isRegistered(PulseEnrolRowPreviewRecyclerAdapter.this)) {
                    EventBus.getDefault().unregister(PulseEnrolRowPreviewRecyclerAdapter.this);
                }
            }
        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_circle_preview_imageview, parent, false);
        final PulseImagePreviewHolder imageHolder = new PulseImagePreviewHolder(view);
        imageHolder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A holder that is being removed or is not yet laid out reports NO_POSITION, and
                // get(-1) below would throw, so the tap is ignored.
                int itemPosition = imageHolder.getAdapterPosition();
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                int visibilityState = View.VISIBLE;
                for (PulseAnswer pulseAnswer : pulseQuestion.getAnswers()) { // deselect any selected answer
                    pulseAnswer.setSelected(false);
                }
                // The loop above has just cleared this flag, so the toggle sets it to true and
                // visibilityState stays VISIBLE.
                PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(itemPosition);
                pulseAnswer.setSelected(!pulseAnswer.isSelected());
                if (!pulseAnswer.isSelected()){
                    visibilityState = View.INVISIBLE;
                }
                imageHolder.selectedView.setVisibility(visibilityState);
                // Rebinds every row so the other rows hide their marks; onBindViewHolder reads
                // each answer's isSelected.
                notifyDataSetChanged();
                EventBus.getDefault().post(new PulseImagePreviewClickEvent(itemPosition)); // notify subscribers about the clicked answer
            }
        });
        return imageHolder;
}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PulseImagePreviewHolder) {
            Utils.logd(VolleyLog.TAG, "AnswerPreviewViewHolder");
            PulseImagePreviewHolder imageHolder = (PulseImagePreviewHolder) holder;
            PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(position);
            // Asks the answer for an image URL sized to the image_question_diameter dimension, in
            // pixels.
            String imageUrl = pulseAnswer.getImageUrl(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.image_question_diameter));
            imageHolder.selectedView.setVisibility((pulseAnswer.isSelected() ? View.VISIBLE : View.INVISIBLE));
            // When the URL is null or empty no load starts, and the image view keeps whatever it
            // already shows.
            if(imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.with(holder.itemView.getContext())
                        .load(imageUrl)
                        .transform(new RoundedTransformation(16, 0))
                        .into(imageHolder.circleImageView);
            }
        }
    }

    @Subscribe
    /**
     * Shows the selection mark only on the answer at the visible index reported by the event.
     */
    public void pulseImageScrolledEvent(PulseImageScrolledEvent pulseImageScrolledEvent) {
        // Only holders that are laid out now are changed. Rows off screen get their mark from
        // isSelected when they are rebound, because this handler does not touch the flags. An
        // index outside 0 to size-1 hides every visible mark.
        int index = pulseImageScrolledEvent.visibleIndex();
        List<PulseAnswer> pulseAnswers = pulseQuestion.getAnswers();
        for (int i = 0; i < pulseAnswers.size(); i++) {
            // Returns null for positions that have no attached view, and such positions are
            // skipped.
            PulseImagePreviewHolder imageHolder = (PulseImagePreviewHolder)recyclerView.findViewHolderForAdapterPosition(i);
            if (imageHolder != null) {
                if (i != index) {
                    imageHolder.selectedView.setVisibility(View.INVISIBLE);
                } else {
                    imageHolder.selectedView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        // The count follows the question's live answer list, so getAnswers must not return null.
        return pulseQuestion.getAnswers().size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return PulseEnrolRowPreviewRecyclerAdapter.VIEW_TYPE_ITEM;
    }

}
