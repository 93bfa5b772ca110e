/*
 * Holds the views of one pie-chart result row and lets that row join or leave a share selection.
 * The adapter opens and closes the animated share bar through showShareView and hideShareView. A
 * tap on the share button snapshots or clears the row, posts a ShareEvent on the default EventBus,
 * and then animates the check mark.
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
import com.cyralia.onepulse.view.results.PieChartView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class PieChartViewHolder extends ShareHolder implements ResultsAdapter.ShareManager {
    @BindView(R.id.shareBtn)
    public View shareBtn;

    @BindView(R.id.container)
    public ViewGroup container;

    @BindView(R.id.isChecked)
    public View isShareChecked;

    @BindView(R.id.pie_chart)
    public PieChartView pieChartView;

    @BindView(R.id.userImage)
    public CircleImageView userImage;

    @BindView(R.id.result_title)
    public TextView question;

    @BindView(R.id.result_description)
    public TextView answer;

    /**
     * ShareHolder's constructor has already bound the animation durations by the time these view
     * fields are bound.
     */
    public PieChartViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }


    /**
     * checkSelected decides whether the check mark appears once the container has finished sliding
     * open.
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
        // The check mark's visibility is the selection state: hidden means add, visible means
        // remove.
        boolean add = isShareChecked.getVisibility() != View.VISIBLE;
        ShareEvent event = null;
        if (add) {
            event = generateShareItem(container, getAdapterPosition());
        } else {
            // A null URI with the position tells listeners to remove this row from the selection.
            event = new ShareEvent(null, getAdapterPosition());
        }
        // Null means the snapshot failed to write, so no event is sent and the mark keeps its
        // state.
        if (event == null) {
            return;
        }
        EventBus.getDefault().post(event);
        // This runs after posting, but the mark's visibility is still unchanged, so animateCheck
        // picks the same direction as add.
        animateCheck(this, isShareChecked);
    }
}
