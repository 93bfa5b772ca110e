/*
 * Holds the views of an image-grid result row, keeps track of the highlighted grid cell, and
 * shares the row like the other result holders. setSelectedView marks a cell by showing its
 * percentage label and widening its circle border to maxBorder. unsetSelectedView undoes this on
 * the cell remembered in lastSelectedView, using normalBorder. The share button path is the same
 * as in the other holders: snapshot or clear the row, post a ShareEvent, then animate the check
 * mark.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ResultsAdapter;
import com.cyralia.onepulse.events.ShareEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class ImagesViewHolder extends ShareHolder implements ResultsAdapter.ShareManager {
    @BindView(R.id.shareBtn)
    public View shareBtn;

    @BindView(R.id.container)
    public ViewGroup container;

    @BindView(R.id.isChecked)
    public View isShareChecked;

    @BindView(R.id.userImage)
    public ImageView userImage;

    @BindView(R.id.result_title)
    public TextView question;

    @BindView(R.id.result_description)
    public TextView answer;

    @BindView(R.id.result_grid_layout)
    public GridLayout gridLayout;

    /**
     * The cell most recently passed to setSelectedView or setLastSelectedView; it is null until
     * one of them runs.
     */
    private View lastSelectedView;

    /**
     * Border widths in whole pixels, set from dimension resources when the holder is bound.
     */
    @BindDimen(R.dimen.result_image_max_border_width)
    int maxBorder;

    public View getLastSelectedView() {
        return lastSelectedView;
    }

    public void setLastSelectedView(View lastSelectedView) {
        this.lastSelectedView = lastSelectedView;
    }

    @BindDimen(R.dimen.result_image_normal_border_width)
    int normalBorder;

    /**
     * The previous cell is not cleared here, so a caller that switches cells calls
     * unsetSelectedView first. The cell must contain an image_percentage view and a
     * CircleImageView with id image.
     */
    public void setSelectedView(View view) {
        lastSelectedView = view;

        view.findViewById(R.id.image_percentage).setVisibility(View.VISIBLE);
        CircleImageView imageView = (CircleImageView)view.findViewById(R.id.image);
        imageView.setBorderWidth(maxBorder);
    }

    /**
     * This acts on lastSelectedView, so a non-null cell must have been recorded first. The
     * reference is kept afterwards, so calling this again repeats the same reset.
     */
    public void unsetSelectedView() {
        View view = lastSelectedView;

        // INVISIBLE keeps the label's space in the layout, so the cell does not change size when
        // it is deselected.
        view.findViewById(R.id.image_percentage).setVisibility(View.INVISIBLE);
        CircleImageView imageView = (CircleImageView)view.findViewById(R.id.image);
        imageView.setBorderWidth(normalBorder);
    }

    public ImagesViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }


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
        // A hidden check mark means the row is not yet selected, so this tap adds it.
        boolean add = isShareChecked.getVisibility() != View.VISIBLE;
        ShareEvent event = null;
        if (add) {
            event = generateShareItem(container, getAdapterPosition());
        } else {
            event = new ShareEvent(null, getAdapterPosition());
        }
        // Null means the snapshot could not be written, so nothing is posted and the check mark is
        // left unchanged.
        if (event == null) {
            return;
        }
        EventBus.getDefault().post(event);
        // The mark's visibility is still unchanged at this point, which makes animateCheck flip
        // the mark in the same direction as add.
        animateCheck(this, isShareChecked);
    }
}
