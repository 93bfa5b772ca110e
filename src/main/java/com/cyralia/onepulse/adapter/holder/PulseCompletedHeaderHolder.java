/*
 * Holder for a completion header row that exposes its percentage, title and subtitle text views as
 * public fields. It binds them but sets no text itself.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseCompletedHeaderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.completed_percentage)
    public TextView completedText;

    @BindView(R.id.completed_title)
    public TextView title;

    @BindView(R.id.completed_subtitle)
    public TextView subtitle;

    public PulseCompletedHeaderHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

}
