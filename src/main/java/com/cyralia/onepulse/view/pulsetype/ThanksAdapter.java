/*
 * Builds the rows of a thank-you card: a fixed header, an optional message row with a link, and
 * bottom space. The constructor fixes the row list once from the RewardCard. getItemViewType turns
 * each row's type string into a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. A tap on the link is wired only when the card is linked, and it posts
 * the card's message URL as an OpenExternalLinkEvent on the EventBus.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ThanksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ThanksAdapter.class.getSimpleName();

    /**
     * View type ids for the three row types; getItemViewType returns one of them for every
     * position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LINK = 1;
    private static final int TYPE_SPACE = 2;

    /**
     * Built only in the constructor; the header and space rows are always present.
     */
    private ArrayList<MultipleModelRow> multipleModelRowList;
    private RewardCard rewardCard;

    public ThanksAdapter(RewardCard rewardCard) {
        this.rewardCard = rewardCard;
        this.multipleModelRowList = new ArrayList<>();

        multipleModelRowList.add(new MultipleModelRow("header", "", ""));
        // The link row appears when there is a message to show or the card is linked, so a linked
        // card with no message still gets the row.
        if (!TextUtils.isEmpty(this.rewardCard.getMessage()) || this.rewardCard.isLinked()) {
            multipleModelRowList.add(new MultipleModelRow("link", "", ""));
        }
        multipleModelRowList.add(new MultipleModelRow("emptySpace", "", ""));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
            return headerViewHolder;
        } else if (viewType == TYPE_LINK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_link, parent, false);
            LinkViewHolder linkViewHolder = new LinkViewHolder(view);
            // The click listener is attached only for a linked card; whether the link view is
            // visible is decided separately on bind.
            if (rewardCard.isLinked()) {
                linkViewHolder.linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL is read when the link is tapped, not when the listener is set.
                        String linkUrl = rewardCard.getMessageUrl();
                        EventBus.getDefault().post(new OpenExternalLinkEvent(linkUrl));
                    }
                });
            }
            return new LinkViewHolder(view);
        } else if (viewType == TYPE_SPACE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            SpaceViewHolder spaceViewHolder = new SpaceViewHolder(view);
            return spaceViewHolder;
        }
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is a single fixed list, so the position indexes it directly.
        MultipleModelRow multipleModelRow = multipleModelRowList.get(position);
        if (multipleModelRow == null) return;

        if (multipleModelRow.getType().equals("header")) {
            Utils.logd(TAG, "HeaderViewHolder");
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header always shows the fixed thank-you title and image, with the subtitle, the
            // image captions and the description hidden.
            headerViewHolder.titleTextView.setText(headerViewHolder.itemView.getContext().getString(R.string.thank_you));
            headerViewHolder.subtitleTextView.setVisibility(View.GONE);
            headerViewHolder.headerImage.setImageDrawable(ContextCompat.getDrawable(headerViewHolder.itemView.getContext(), R.drawable.thank_you));
            headerViewHolder.headerImageTitleTextView.setVisibility(View.GONE);
            headerViewHolder.headerImageSubtitleTextView.setVisibility(View.GONE);
            headerViewHolder.descriptionTextView.setVisibility(View.GONE);
        } else if (multipleModelRow.getType().equals("link")) {
            Utils.logd(TAG, "LinkViewHolder");
            LinkViewHolder linkViewHolder = (LinkViewHolder) holder;
            linkViewHolder.messageTextView.setText(rewardCard.getMessage());
            // The link shows only when the card is linked and has a non-empty message URL; a
            // message without a URL shows as text alone.
            if (rewardCard.isLinked() && !TextUtils.isEmpty(rewardCard.getMessageUrl())) {
                linkViewHolder.linkView.setVisibility(View.VISIBLE);
            } else {
                linkViewHolder.linkView.setVisibility(View.GONE);
            }
        } else if (multipleModelRow.getType().equals("rating")) {
            Utils.logd(TAG, "RatingViewHolder");
        } else if (multipleModelRow.getType().equals("emptySpace")) {
            Utils.logd(TAG, "SpaceViewHolder");
        }
    }

    @Override
    public int getItemCount() {
        return multipleModelRowList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown or null rows fall back to TYPE_SPACE, so any row type not listed here is drawn
        // as bottom space.
        MultipleModelRow multipleModelRow = multipleModelRowList.get(position);
        if (multipleModelRow != null) {
            if (multipleModelRow.getType().equals("header")) {
                return TYPE_HEADER;
            } else if (multipleModelRow.getType().equals("link")) {
                return TYPE_LINK;
            } else if (multipleModelRow.getType().equals("emptySpace")) {
                return TYPE_SPACE;
            }
        }
        return TYPE_SPACE;
    }

    /**
     * Holds every text and image view of the header layout; binding fills the title and the image
     * and hides the rest.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        FontTextView titleTextView;
        FontTextView subtitleTextView;
        ImageView headerImage;
        FontTextView headerImageTitleTextView;
        FontTextView headerImageSubtitleTextView;
        FontTextView descriptionTextView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (FontTextView) itemView.findViewById(R.id.pulse_reward_title);
            subtitleTextView = (FontTextView) itemView.findViewById(R.id.pulse_reward_subtitle);
            headerImage = (ImageView) itemView.findViewById(R.id.pulse_reward_image_view);
            headerImageTitleTextView = (FontTextView) itemView.findViewById(R.id.pulse_reward_img_title);
            headerImageSubtitleTextView = (FontTextView) itemView.findViewById(R.id.pulse_reward_img_subtitle);
            descriptionTextView = (FontTextView) itemView.findViewById(R.id.pulse_reward_description);
        }
    }

    /**
     * The message text and the tappable link view.
     */
    class LinkViewHolder extends RecyclerView.ViewHolder {
        FontTextView messageTextView;
        View linkView;

        LinkViewHolder(View itemView) {
            super(itemView);
            messageTextView = (FontTextView) itemView.findViewById(R.id.pulse_reward_thanks_message);
            linkView = itemView.findViewById(R.id.pulse_reward_link);
        }
    }

    /**
     * Reuses the slider card's bottom-space layout but paints it white when the holder is created.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {
        View layout;

        SpaceViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_pulse_enrol_bottom_space);
            layout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        }
    }
}
