/*
 * Shows a link-type question page: it binds its views, sets the title from the question text and
 * hides the open-link area when the question has no link URL.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseQuestion;

public class PulseLinkTypePageHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.link_page_title)
    TextView titleText;

    @BindView(R.id.link_page_info)
    public TextView infoText;

    @BindView(R.id.link_page_open_layout)
    public View openLinkLayout;

    public PulseLinkTypePageHolder(View itemView, PulseQuestion question) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        titleText.setText(question.getText());
        String link = question.getLinkUrl();
        // A null URL and an empty URL are handled the same way. The layout is only ever hidden
        // here, never shown, so when a link exists it keeps the visibility set in its layout.
        if (link == null || link.isEmpty()) {
            openLinkLayout.setVisibility(View.GONE);
        }
    }
}
