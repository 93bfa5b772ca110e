/*
 * Intro row for a pulse that fills its title and hint text once, in the constructor, from the
 * enrolment it is given. Tapping the destination opens the pulse's link. The hint combines up to
 * two bound strings, and the hint layout is hidden when neither applies. A click opens the link
 * with a view intent and then announces it on the event bus.
 */
package com.cyralia.onepulse.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.model.PulseEnrol;

import org.greenrobot.eventbus.EventBus;

public class PulseIntroHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.cover_title)
    TextView title;

    @BindView(R.id.cover_bonus_hint_layout)
    View bonusHintLayout;

    @BindView(R.id.cover_info_2)
    TextView bonusHintText;

    @BindView(R.id.cover_link_layout)
    public View linkLayout;

    @BindString(R.string.next_time_open_more_quickly_for_bonus_points)
    String nextTimeString;

    @BindString(R.string.open_related_link_above_to_learn)
    String openRelatedString;

    private PulseEnrol pulseEnrol;

    public PulseIntroHolder(View view, PulseEnrol pulseEnrol) {
        super(view);

        ButterKnife.bind(this, view);

        this.pulseEnrol = pulseEnrol;

        // Without an intro, the title keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(pulseEnrol.getPulseFeedItem().getIntro())) {
            title.setText(pulseEnrol.getPulseFeedItem().getIntro());
        }

        StringBuilder builder = new StringBuilder();

        if (pulseEnrol.getPulseFeedItem().getLinkType().equals("page")) {
            builder.append(openRelatedString);
        }

        // For example, link type "page" with no bonus gives the related-link text, a blank line,
        // then the next-time text. "page" with a bonus gives only the first of these.
        if (!pulseEnrol.isHasBonus()) {
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append(nextTimeString);
        }

        if (builder.length() > 0) {
            bonusHintText.setText(builder);
        } else {
            bonusHintLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.destinationLink)
    public void onLinkClicked(View view) {
        Context context = view.getContext();
        String linkUrl = pulseEnrol.getPulseFeedItem().getLinkUrl();

        // For a null or empty link, nothing opens and no event is posted.
        if (linkUrl != null && !linkUrl.isEmpty()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));

            EventBus.getDefault().post(new OnLinkClickedEvent());
        }
    }

}
