/*
 * Lists a question's answers as round images with their text, and allows one selected answer,
 * which is kept in the answers' own selected flags. A tap clears every flag, sets the tapped
 * answer, refreshes all rows and posts a card status event that says whether an answer is now
 * selected. updateSelectedAnswers is a narrower refresh: it redraws the marks of on-screen rows
 * other than a given holder from those same flags. The adapter posts to the bus but does not
 * subscribe to it.
 */
package com.cyralia.onepulse.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.PulseImageHolder;
import com.cyralia.onepulse.events.PulseCardStatusEvent;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.utils.picasso.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A RecyclerView adapter displaying the image answers of a question, each with its text,
 * and letting the user select one of them.
 */
public class PulseEnrolRowRecyclerAdapter extends BaseRecyclerAdapter {

    private static final int VIEW_TYPE_ITEM = 0;

    /**
     * Used only by updateSelectedAnswers to look up on-screen holders.
     */
    private RecyclerView recyclerView = null;
    private PulseQuestion pulseQuestion;

    /**
     * Both references are stored as given, so later changes to the question's answer list appear
     * on the next count or bind after notifyDataSetChanged.
     */
    public PulseEnrolRowRecyclerAdapter(RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_circle_imageview, parent, false);
        final PulseImageHolder imageHolder = new PulseImageHolder(view);
        imageHolder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps on a holder that has no adapter position, since get(-1) below would
                // throw.
                int itemPosition = imageHolder.getAdapterPosition();
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                int visibilityState = View.VISIBLE;
                for (PulseAnswer pulseAnswer : pulseQuestion.getAnswers()) { // deselect any selected answer
                    pulseAnswer.setSelected(false);
                }
                // Every flag is false after the loop, so the toggle selects this answer and the
                // mark stays VISIBLE.
                PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(itemPosition);
                pulseAnswer.setSelected(!pulseAnswer.isSelected());
                if (!pulseAnswer.isSelected()){
                    visibilityState = View.INVISIBLE;
                }
                imageHolder.selectedView.setVisibility(visibilityState);
                // Rebinds all rows, which resets the other rows' marks from the cleared flags.
                notifyDataSetChanged();
                // notify subscribers whether an answer is selected
                EventBus.getDefault().post(new PulseCardStatusEvent(pulseAnswer.isSelected()));
            }
        });
        return imageHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PulseImageHolder) {
            Utils.logd(VolleyLog.TAG, "AnswerViewHolder");
            PulseImageHolder imageHolder = (PulseImageHolder) holder;
            PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(position);
            // The URL is sized to the image_question_diameter dimension, in pixels.
            String imageUrl = pulseAnswer.getImageUrl(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.image_question_diameter));
            imageHolder.selectedView.setVisibility((pulseAnswer.isSelected() ? View.VISIBLE : View.INVISIBLE));
            if(imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.with(holder.itemView.getContext())
                        .load(imageUrl)
                        .transform(new RoundedTransformation(16, 0))
                        .into(imageHolder.circleImageView);
            }
            // The text is set on every bind, so a recycled row never keeps an earlier answer's
            // text. The image is replaced only when a URL is present.
            imageHolder.text.setText(pulseAnswer.getText());
        }
    }

    /**
     * Leaves the given holder alone so the caller can set its mark. Example: with 4 answers and
     * rows 0 to 2 on screen, a holder at position 1 causes rows 0 and 2 to be redrawn; row 3 is
     * skipped because it has no holder.
     */
    void updateSelectedAnswers(PulseImageHolder pulseImageHolder) {
        int currentPosition = pulseImageHolder.getAdapterPosition();
        if (currentPosition == RecyclerView.NO_POSITION || currentPosition < 0) { // no valid position, do nothing
            return;
        }
        List<PulseAnswer> pulseAnswers = pulseQuestion.getAnswers();
        // refresh the selection marks of all visible views apart from the current one
        for (int i=0; i < pulseAnswers.size(); i++) {
            // The cast holds because onCreateViewHolder creates only PulseImageHolder instances.
            PulseImageHolder imageHolder = (PulseImageHolder)recyclerView.findViewHolderForAdapterPosition(i);
            if (imageHolder != null && i != currentPosition) {
                PulseAnswer pulseAnswer = pulseQuestion.getAnswers().get(i);
                imageHolder.selectedView.setVisibility((pulseAnswer.isSelected() ? View.VISIBLE : View.INVISIBLE));
            }
        }
        // Logs each answer's selection state after the refresh.
        for (PulseAnswer pulseAnswer : pulseAnswers) {
            Utils.logd(VolleyLog.TAG, "pulseAnswer " + pulseAnswer.getText() + " isSelected = " + pulseAnswer.isSelected());
        }
    }

    @Override
    public int getItemCount() {
        return pulseQuestion.getAnswers().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return PulseEnrolRowRecyclerAdapter.VIEW_TYPE_ITEM;
    }

}
