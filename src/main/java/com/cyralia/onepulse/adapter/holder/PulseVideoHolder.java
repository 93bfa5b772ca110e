/*
 * A parallax header row that shows a video thumbnail and a reward badge. Tapping the play view
 * starts FullScreenVideoActivity with the stored ytVideoKey and then posts an
 * OnVideoPlayClickEvent that carries the data token. setContentSize lets the adapter change the
 * height of the content area.
 */
package com.cyralia.onepulse.adapter.holder;

import android.app.Activity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.adapter.ParallaxRecyclerAdapter;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.view.RewardBadgeView;

import org.greenrobot.eventbus.EventBus;

public class PulseVideoHolder extends ParallaxRecyclerAdapter.HeaderHolder implements PulseAdapter.SizeChangeableI {
    @BindView(R.id.pulse_image)
    public YouTubeThumbnailView thumbnailView;

    @BindView(R.id.content)
    public View content;

    @BindView(R.id.pulse_header_badge)
    public RewardBadgeView badgeView;

    private Activity activity;
    private String ytVideoKey;
    private String dataToken;

    public PulseVideoHolder(View v, Activity activity, int parallaxHeight, String ytVideoKey, String dataToken) {
        super(v, parallaxHeight, false);

        ButterKnife.bind(this, v);

        this.ytVideoKey = ytVideoKey;
        this.activity = activity;
        this.dataToken = dataToken;
    }

    @Override
    public void setContentSize(int height) {
        // Only the layout params are changed here, so the new height takes effect the next time
        // the view is laid out.
        content.getLayoutParams().height = height;
    }

    @OnClick(R.id.pulse_play_image)
    public void onPlayPressed(View view) {
        // The intent is built with the application context, but the holder's activity starts it.
        activity.startActivity(FullScreenVideoActivity.createIntent(activity.getApplicationContext(), this.ytVideoKey));
        // The play event is posted after the start request, carrying the token given to the
        // constructor.
        EventBus.getDefault().post(new OnVideoPlayClickEvent(dataToken));
    }
}
