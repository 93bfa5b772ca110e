/*
 * Holds the views of one slider result row and lets that row join or leave a share selection. The
 * adapter opens and closes the animated share bar through showShareView and hideShareView. Tapping
 * the share button snapshots or clears the row, posts a ShareEvent on the default EventBus, and
 * then animates the check mark.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ResultsAdapter;
import com.cyralia.onepulse.events.ShareEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class SliderViewHolder extends ShareHolder implements ResultsAdapter.ShareManager {

    @BindView(R.id.shareBtn)
    public View shareBtn;

    @BindView(R.id.container)
    public ViewGroup container;

    @BindView(R.id.isChecked)
    public View isShareChecked;

    @BindView(R.id.result_slider_title)
    public TextView question;

    @BindView(R.id.result_slider_description)
    public TextView answer;

    @BindView(R.id.userImage)
    public CircleImageView userImage;

    public SliderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * The check mark is shown after the slide only when checkSelected is true.
     */
    @Override
    public void showShareView(boolean checkSelected) {
        showShareBar(container, shareBtn, isShareChecked, true, checkSelected, true);
    }
    @Override
    public void hideShareView() {
        showShareBar(container, shareBtn, isShareChecked, false, false, true);
    }

    @OnClick(R.id.shareBtn)
    public void onShareClicked(View view) {
        // A hidden check mark means the row is not selected yet, so this tap adds it.
        boolean add = isShareChecked.getVisibility() != View.VISIBLE;
        ShareEvent event = null;
        if (add) {
            event = generateShareItem(container, getAdapterPosition());
        } else {
            // A null URI with the position asks listeners to drop this row from the selection.
            event = new ShareEvent(null, getAdapterPosition());
        }
        // Null means the snapshot file could not be written, so nothing is posted and the mark is
        // left as it is.
        if (event == null) {
            return;
        }
        EventBus.getDefault().post(event);
        // The mark's visibility is unchanged until the animation listeners run, so the animation
        // direction matches add.
        animateCheck(this, isShareChecked);
    }
}
