/*
 * Parallax header holder with a single image, always built with a placeholder. The list can change
 * its height through setContentSize, which edits the image's layout params.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ParallaxRecyclerAdapter;
import com.cyralia.onepulse.adapter.PulseAdapter;

public class PulseHeaderHolder extends ParallaxRecyclerAdapter.HeaderHolder implements PulseAdapter.SizeChangeableI {

    @BindView(R.id.pulse_image)
    public ImageView imageView;

    public PulseHeaderHolder(View view, int requestedHeight) {
        super(view, requestedHeight, true);

        ButterKnife.bind(this, view);
    }

    @Override
    public void setContentSize(int size) {
        imageView.getLayoutParams().height = size;
    }

}
