/*
 * Holds the title and description views of a header row, binds both and tags the item view with
 * the Integer 0.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseTextHeaderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.pulse_vote_title)
    public TextView title;

    @BindView(R.id.pulse_vote_description)
    public TextView description;

    public PulseTextHeaderHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
        // Any code that reads this item view's tag gets the boxed Integer 0.
        v.setTag(0);
    }
}
