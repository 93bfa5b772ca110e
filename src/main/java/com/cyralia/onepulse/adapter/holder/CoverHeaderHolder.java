/*
 * Header holder for a parallax list that binds a content view, an image and a reward badge. The
 * list resizes the header by changing the content view's layout height.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ParallaxRecyclerAdapter;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.view.RewardBadgeView;

public class CoverHeaderHolder extends ParallaxRecyclerAdapter.HeaderHolder implements PulseAdapter.SizeChangeableI {

    @BindView(R.id.content)
    public View content;

    @BindView(R.id.pulse_image)
    public ImageView imageView;

    @BindView(R.id.pulse_header_badge)
    public RewardBadgeView badgeView;

    /**
     * Defaults withPlaceholder to true and passes the id straight to the parent header holder.
     */
    public CoverHeaderHolder(View view, int id) {
        this(view, id, true);
    }

    public CoverHeaderHolder(View view, int id, boolean withPlaceholder) {
        super(view, id, withPlaceholder);

        ButterKnife.bind(this, view);
    }

    @Override
    public void setContentSize(int size) {
        content.getLayoutParams().height = size;
    }

}
