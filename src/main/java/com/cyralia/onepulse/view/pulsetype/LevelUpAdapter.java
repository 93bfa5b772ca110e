/*
 * Shows a level-up reward card as five fixed rows in a RecyclerView: a header with the new reward,
 * an experience progress bar, a message about the next level, a rating bar, and a bottom space.
 * Each row's text is built at bind time from the RewardCard and the current user's currency
 * string. Level and reward values are made bold by searching for them in the formatted text. The
 * rating row writes the chosen count back into the RewardCard's rating, so the card passed to the
 * constructor is changed in place. The row list never changes after construction.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;
import com.cyralia.onepulse.view.stackview.RevertProgressBar;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.ArrayList;

public class LevelUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = LevelUpAdapter.class.getSimpleName();

    /**
     * View type ids; getItemViewType maps each row type string to one, with TYPE_SPACE as the
     * fallback.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EXPERIENCE = 1;
    private static final int TYPE_MESSAGE = 2;
    private static final int TYPE_RATING = 3;
    private static final int TYPE_SPACE = 4;

    private RewardCard rewardCard;

    /**
     * Always these five rows in this order, so positions 0 to 4 are header, experience, message,
     * rating and emptySpace.
     */
    private ArrayList<MultipleModelRow> multipleModelRowList;

    public LevelUpAdapter(RewardCard rewardCard) {
        this.rewardCard = rewardCard;

        multipleModelRowList = new ArrayList<>();
        // Rows carry only a type. Their text and image fields stay empty because every shown value
        // is read from rewardCard when bound.
        multipleModelRowList.add(new MultipleModelRow("header", "", ""));
        multipleModelRowList.add(new MultipleModelRow("experience", "", ""));
        multipleModelRowList.add(new MultipleModelRow("message", "", ""));
        multipleModelRowList.add(new MultipleModelRow("rating", "", ""));
        multipleModelRowList.add(new MultipleModelRow("emptySpace", "", ""));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(v);

            return holder;
        } else if (viewType == TYPE_EXPERIENCE) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_experience, parent, false);
            ExperienceViewHolder holder = new ExperienceViewHolder(v);

            return holder;
        } else if (viewType == TYPE_MESSAGE) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_message, parent, false);
            MessageViewHolder holder = new MessageViewHolder(v);

            return holder;
        } else if (viewType == TYPE_RATING) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_rating, parent, false);
            RatingViewHolder holder = new RatingViewHolder(v);

            return holder;
        } else if (viewType == TYPE_SPACE) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
            return new SpaceViewHolder(v);
        }

        // Reached only for a view type outside the constants above.
        throw new RuntimeException("No match for " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The list holds no nulls as built, but a null row would still be skipped without binding.
        final MultipleModelRow multipleModelRow = multipleModelRowList.get(position);

        if (multipleModelRow == null)
            return;

        if (multipleModelRow.getType().equals("header")) {
            Utils.logd(TAG, "HeaderViewHolder");

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleTextView.setText(holder.itemView.getContext().getString(R.string.right_on));

            OnePulseApp onePulseApplication = (OnePulseApp) holder.itemView.getContext().getApplicationContext();
            // getCurrentUser() must return a user here. The currency text is later appended after the
            // coin amount.
            String currency = onePulseApplication.getCurrentUser().getCurrencyString();

            // The coin string from Utils fills the large number beside the header image and,
            // joined with a space and the currency, the subtitle.
            String currentRewardCoins = Utils.processCashIntoCoins(rewardCard.getCurrentLevelReward());
            String currentRewardWithCurrency = String.valueOf(currentRewardCoins + " " + currency);

            // Kept as a string so it can serve both as a format argument and as the search text
            // for its bold span.
            String previousLevel = String.valueOf(rewardCard.getPreviousLevel());
            String messageString = holder.itemView.getContext().getString(R.string.we_will_increase_your_reward);

            // The format string receives the previous level first and then the reward with
            // currency.
            String finalMessageString = String.format(messageString, previousLevel, currentRewardWithCurrency);
            SpannableStringBuilder ssbuAnswerBlockCashInCoins = new SpannableStringBuilder(finalMessageString);

            // bold previous level + current level reward
            int index = finalMessageString.indexOf(previousLevel);
            // Each span covers the first occurrence of the value in the final text. For example,
            // if previousLevel is "4" and it first appears at index 20, the bold runs from 20 up
            // to 21.
            int length = previousLevel.length();
            ssbuAnswerBlockCashInCoins.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    index, index + length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );

            // This search also starts from the beginning of the text, so the reward is located
            // independently of the level.
            index = finalMessageString.indexOf(currentRewardWithCurrency);
            length = currentRewardWithCurrency.length();
            ssbuAnswerBlockCashInCoins.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    index, index + length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );

            // The builder itself is set, so the bold spans are kept.
            headerViewHolder.subtitleTextView.setText(ssbuAnswerBlockCashInCoins);
            headerViewHolder.headerImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),
                    R.drawable.level_up_arrow));
            headerViewHolder.headerImageTitleTextView.setText(currentRewardCoins);
            headerViewHolder.headerImageSubtitleTextView.setText(currency);

            // hide description
            headerViewHolder.descriptionTextView.setVisibility(View.GONE);

        } else if (multipleModelRow.getType().equals("experience")) {
            Utils.logd(TAG, "ExperienceViewHolder");

            ExperienceViewHolder experienceViewHolder = (ExperienceViewHolder) holder;
            // Every bind clears the XP text, sets the current and next level, and calls
            // startRevert again, so rebinding the row after a scroll restarts it.
            experienceViewHolder.revertProgressBar.setXpText("");
            experienceViewHolder.revertProgressBar.setCurrentLevel(rewardCard.getCurrentLevel());
            experienceViewHolder.revertProgressBar.setNextLevel(rewardCard.getNextLevel());
            experienceViewHolder.revertProgressBar.startRevert();

        } else if (multipleModelRow.getType().equals("message")) {
            Utils.logd(TAG, "MessageViewHolder");

            OnePulseApp onePulseApplication = (OnePulseApp) holder.itemView.getContext().getApplicationContext();
            // Read on each bind rather than stored, so a change in the user's currency appears the
            // next time the row binds.
            String currency = onePulseApplication.getCurrentUser().getCurrencyString();

            // The three pieces are formatted separately so each can be found and bolded in the
            // combined message: XP still needed, the next level label, and the next level reward
            // with currency.
            String xpNeededString = String.format(holder.itemView.getContext().getString(R.string.points_xp),
                    rewardCard.getPointsToNextLevel());
            String xpToLevelString = String.format(holder.itemView.getContext().getString(R.string.level_value),
                    rewardCard.getNextLevel());
            String nextLevelRewardString = Utils.processCashIntoCoins(rewardCard.getNextLevelReward()) + " " + currency;

            // The outer format string receives the pieces in the order XP, level, reward.
            String messageString = String.format(holder.itemView.getContext().getString(R.string.exp_to_go_until_next_level),
                    xpNeededString, xpToLevelString, nextLevelRewardString);

            SpannableStringBuilder ssbuAnswerBlockCashInCoins = new SpannableStringBuilder(messageString);

            int index = messageString.indexOf(xpNeededString);
            int length = xpNeededString.length();
            ssbuAnswerBlockCashInCoins.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    index, index + length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );

            index = messageString.indexOf(xpToLevelString);
            length = xpToLevelString.length();
            ssbuAnswerBlockCashInCoins.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    index, index + length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );

            // As in the header, the span is placed at the first match of the reward string.
            index = messageString.indexOf(nextLevelRewardString);
            length = nextLevelRewardString.length();
            ssbuAnswerBlockCashInCoins.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    index, index + length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );

            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            messageViewHolder.messageTextView.setText(ssbuAnswerBlockCashInCoins);


        } else if (multipleModelRow.getType().equals("rating")) {
            // Nothing is bound for the rating row; its listener is attached once, when the holder
            // is created.
            Utils.logd(TAG, "RatingViewHolder");

        } else if (multipleModelRow.getType().equals("emptySpace")) {
            // The space row is styled in its holder constructor, so binding only logs.
            Utils.logd(TAG, "SpaceViewHolder");

        }
    }

    @Override
    public int getItemCount() {
        // Always 5, the fixed rows added in the constructor.
        return multipleModelRowList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null rows and unrecognised types, including emptySpace, map to TYPE_SPACE.
        MultipleModelRow multipleModelRow = multipleModelRowList.get(position);

        if (multipleModelRow == null)
            return TYPE_SPACE;

        if (multipleModelRow.getType().equals("header")) {
            return TYPE_HEADER;
        } else if (multipleModelRow.getType().equals("experience")) {
            return TYPE_EXPERIENCE;
        } else if (multipleModelRow.getType().equals("message")) {
            return TYPE_MESSAGE;
        } else if (multipleModelRow.getType().equals("rating")) {
            return TYPE_RATING;
        } else if (multipleModelRow.getType().equals("emptySpace")) {

        }

        return TYPE_SPACE;
    }

    /**
     * Header row views: title, styled subtitle, image with its own title and subtitle for the coin
     * amount and currency, and a description that binding hides.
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
     * Holds the progress bar that receives the current and next level on each bind.
     */
    class ExperienceViewHolder extends RecyclerView.ViewHolder {
        RevertProgressBar revertProgressBar;

        ExperienceViewHolder(View itemView) {
            super(itemView);

            revertProgressBar = (RevertProgressBar) itemView.findViewById(R.id.pulse_reward_exp_progress_bar);
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        FontTextView messageTextView;

        MessageViewHolder(View itemView) {
            super(itemView);

            messageTextView = (FontTextView) itemView.findViewById(R.id.pulse_reward_message);
        }
    }

    class RatingViewHolder extends RecyclerView.ViewHolder {
        RatingBar ratingBar;

        RatingViewHolder(View itemView) {
            super(itemView);

            ratingBar = (RatingBar) itemView.findViewById(R.id.pulse_reward_rating_bar);
            // Set in the constructor, so the listener lives as long as the holder. Each change
            // stores ratingBar.getCount(), not the newCount argument, into the card's rating,
            // which must be non-null.
            ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                @Override
                public void onChange(RatingBar ratingBar, int oldCount, int newCount) {
                    Utils.logd(TAG, "pulse rating = " + ratingBar.getCount());

                    rewardCard.getRating().setValue(ratingBar.getCount());
                }
            });
        }
    }

    /**
     * Bottom spacer whose background colour is set to grey_default once, when the holder is
     * created.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {
        View layout;

        SpaceViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout_pulse_enrol_bottom_space);
            layout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.grey_default));
        }
    }
}
