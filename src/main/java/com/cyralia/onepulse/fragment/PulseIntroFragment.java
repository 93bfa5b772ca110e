/*
 * Shows the intro card for a pulse enrolment. onCreateView builds a PulseAdapter with no question,
 * an intro header, the feed item's image URL and its reward details, and lays it out with the
 * vertical list manager from PulseFragment. A "video" link type hands the link URL to the adapter,
 * and a "page" link type reveals the header's link layout. While the fragment is resumed, a
 * video-play event whose token equals that URL posts the same Boolean true that question pages use
 * to signal acceptable answers.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.renderscript.RenderScript;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.adapter.holder.PulseIntroHolder;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.pulse_recyclerview.DividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseIntroFragment extends BasePulseFragment implements PulseActivity.DetectHeader {

    /**
     * Bundle key for the enrolment, written by newInstance and read in onCreate.
     */
    public static final String PULSE_ENROL = "pulse_enrol";

    private PulseEnrol pulseEnrol;

    private int pos;

    private RenderScript renderScript;
    private PulseAdapter adapter;
    private String videoUrl;

    public static PulseIntroFragment newInstance(PulseEnrol pulseEnrol) {
        PulseIntroFragment fragment = new PulseIntroFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_ENROL, pulseEnrol);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments before onCreateView, which dereferences pulseEnrol without a null check,
     * so the fragment must come from newInstance with a non-null enrolment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pos = getArguments().getInt("position");
            pulseEnrol = getArguments().getParcelable(PULSE_ENROL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The base view may be null, so the tag is set only when it exists.
        if (rootView != null) {
            rootView.setTag(pos);
        }

        showDummyContent(isShowDummyContent, true);

        TAG = "PulseCoverFragment";
        Log.d("NOTIFY_ERROR", "PulseIntroFragment onCreateView ");

        String url = pulseEnrol.getPulseFeedItem().getImage();

        View itemView = inflater.inflate(R.layout.holder_pulse_intro, container, false);
        PulseIntroHolder headerHolder = new PulseIntroHolder(itemView, pulseEnrol);

        // Reset on each view creation; it stays null unless the link type is "video", and that
        // case leaves the intro header's link layout untouched.
        videoUrl = null;
        if (pulseEnrol.getPulseFeedItem().getLinkType().equals("video")) {
            videoUrl = pulseEnrol.getPulseFeedItem().getLinkUrl();
        } else if (pulseEnrol.getPulseFeedItem().getLinkType().equals("page")) {
            headerHolder.linkLayout.setVisibility(View.VISIBLE);
        }

        renderScript = RenderScript.create(inflater.getContext());
        adapter = new PulseAdapter(recyclerView, activity, null, videoUrl, renderScript);
        adapter.setHeaderUrl(url);
        adapter.setRewarded(pulseEnrol.getPulseFeedItem().isRewarded());
        // The reward value comes from the current user and is set only for rewarded items.
        if (pulseEnrol.getPulseFeedItem().isRewarded()) {
            adapter.setRewardValue(getUser().getRewardValue());
        }
        adapter.setHeaderViewHolder(headerHolder);
        PulseFragment.CustomLinearLayoutManager layoutManager = new PulseFragment.CustomLinearLayoutManager(activity, recyclerView, PulseFragment.CustomLinearLayoutManager.VERTICAL, false);

        recyclerView.addItemDecoration(new DividerItemDecoration(activity));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean hasHeaderUrl() {
        return adapter != null && adapter.hasHeaderUrl();
    }

    /**
     * The event token is compared with the video URL rather than a question token; with no video,
     * videoUrl is null, the comparison fails and nothing is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseVideoClicked(OnVideoPlayClickEvent event) {
        Utils.logd(TAG, "onPulseVideoClicked. Video Url : " + videoUrl);
        if (event.getDataToken().equals(videoUrl)) {
            EventBus.getDefault().post(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field keeps a later call from destroying the same context twice.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
