/*
 * Variant of the image answer holder without a caption. It binds only the answer image and the
 * selection view, as public fields for outside code.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseImagePreviewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.answerImage)
    public ImageView circleImageView;

    @BindView(R.id.selectedView)
    public View selectedView;

    public PulseImagePreviewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

}
