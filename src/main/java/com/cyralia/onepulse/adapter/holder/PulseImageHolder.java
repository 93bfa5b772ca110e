/*
 * Holder for an image answer option that exposes a caption, an answer image and a selection view
 * as public fields. It binds them and holds no logic of its own.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseImageHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.text)
    public TextView text;

    @BindView(R.id.answerImage)
    public ImageView circleImageView;

    @BindView(R.id.selectedView)
    public View selectedView;

    public PulseImageHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
