/*
 * A RecyclerView adapter that shows a fixed four-row reward screen: a header with the coins
 * earned, the current user's name and avatar with their cash balance, a line about the cash still
 * needed to cash out, and a bottom spacer. The constructor fills the row list with type strings.
 * getItemViewType maps each string to an int code, and onCreateViewHolder inflates the matching
 * layout and holder. onBindViewHolder reads the same string again and casts the holder to match,
 * filling it from the RewardCard and the app's current user. The string checks in getItemViewType
 * and onBindViewHolder must stay in step, or the holder casts fail.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = RewardAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType and dispatched on in onCreateViewHolder; they
     * must stay distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REWARD = 1;
    private static final int TYPE_MESSAGE = 2;
    private static final int TYPE_SPACE = 3;

    /**
     * Rows in display order; only each row's type string is read, and the two other constructor
     * values are empty here.
     */
    private ArrayList<MultipleModelRow> multipleModelRowList;
    /**
     * Source of every amount shown; it is set once in the constructor and read on each bind.
     */
    private RewardCard rewardCard;

    public RewardAdapter(RewardCard rewardCard) {
        this.rewardCard = rewardCard;
        multipleModelRowList = new ArrayList<>();

        // The order of these adds fixes the positions: header at 0, reward at 1, message at 2,
        // spacer at 3.
        multipleModelRowList.add(new MultipleModelRow("header", "", ""));
        multipleModelRowList.add(new MultipleModelRow("reward", "", ""));
        multipleModelRowList.add(new MultipleModelRow("message", "", ""));
        multipleModelRowList.add(new MultipleModelRow("emptySpace", "", ""));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates with attachToRoot false, because RecyclerView attaches item views
        // itself.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_reward_header, parent, false);

            holder = new HeaderViewHolder(v);

        } else if (viewType == TYPE_REWARD) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_reward_user, parent, false);

            holder = new RewardViewHolder(v);

        } else if (viewType == TYPE_MESSAGE) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_reward_message, parent, false);

            holder = new MessageViewHolder(v);

        } else if (viewType == TYPE_SPACE) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);

            holder = new SpaceViewHolder(v);

        } else {
            // getItemViewType only returns the four codes above, so this line is reached only if a
            // new code is added there without a branch here.
            throw new RuntimeException("No match for " + viewType + ".");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes the fixed list, so it always lies in 0..3 while the list holds four
        // rows.
        MultipleModelRow row = multipleModelRowList.get(position);

        if (row != null) {
            if (row.getType().equals("header")) {
                Utils.logd(TAG, "HeaderViewHolder");
                HeaderViewHolder rewardHeaderViewHolder = (HeaderViewHolder) holder;

                rewardHeaderViewHolder.titleTextView.setText(holder.itemView.getContext().getString(R.string.you_earned_it));

                OnePulseApp onePulseApp = (OnePulseApp) holder.itemView.getContext().getApplicationContext();
                User headerUser = onePulseApp.getCurrentUser();
                // With no signed-in user the currency is empty, so strCollected becomes "+<coins>
                // " with a trailing space.
                String currency = headerUser != null ? headerUser.getCurrencyString() : "";

                // The coin amount derived from the cash reward is reused in the subtitle and under
                // the header image.
                String coins = Utils.processCashIntoCoins(rewardCard.getCashReward());

                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

                // If coins is "50" and currency is "pts", strCollected is "+50 pts", 7 characters
                // long.
                String strCollected = "+" + coins + " " + currency;

                // The string resource takes strCollected as its format argument, so the text is
                // embedded there before it is searched for below.
                SpannableString spnString = new SpannableString(holder.itemView.getContext().getString(R.string.you_just_picked_up_on_your_way_by_completing_this_pulse, strCollected));
                String inputString = spnString.toString();
                // This is the first occurrence; in the example above, the bold span runs from that
                // index for 7 characters.
                int indexOf = inputString.indexOf(strCollected);

                spnString.setSpan(boldSpan, indexOf, indexOf + strCollected.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                rewardHeaderViewHolder.subtitleTextView.setText(spnString);

                Drawable coinDrawable = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.coin_purple);
                rewardHeaderViewHolder.headerImage.setImageDrawable(coinDrawable);
                rewardHeaderViewHolder.headerImageTitleTextView.setText(coins);
                rewardHeaderViewHolder.headerImageSubtitleTextView.setText(currency);
                // INVISIBLE hides the description but keeps its space in the layout, unlike GONE.
                rewardHeaderViewHolder.descriptionTextView.setVisibility(View.INVISIBLE);

            } else if (row.getType().equals("reward")) {
                Utils.logd(TAG, "RewardViewHolder");
                User user = ((OnePulseApp) holder.itemView.getContext().getApplicationContext()).getCurrentUser();
                // With no current user, the name and avatar are not set and the layout's defaults
                // stay.
                if (user != null) {

                    ((RewardViewHolder) holder).textViewUsername.setText(user.getDisplayName(holder.itemView.getContext()));

                    Avatar avatar = user.getAvatar();
                    if (avatar != null && !TextUtils.isEmpty(avatar.getUrl())) {
                        // The pixel size is passed to getUrl, so the requested image URL matches
                        // the circle size.
                        int avatarSize = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.level_up_circle_size);
                        ImageUtils.loadImage(holder.itemView.getContext(), avatar.getUrl(avatarSize), ((RewardViewHolder) holder).imageViewUser);

                    } else {
                        ((RewardViewHolder) holder).imageViewUser.setImageResource(R.drawable.profile_photo);
                    }
                }

                ((RewardViewHolder) holder).textViewCashAmount.setText(Utils.getFormattedCashValue(holder.itemView.getContext(), rewardCard.getCashBalance()));

            } else if (row.getType().equals("message")) {
                Utils.logd(TAG, "MessageViewHolder");

                // This is an exact compare with 0.0, so any other value, including a negative one,
                // builds the message.
                if (rewardCard.getCashRemaining() == 0.0) {
                    ((MessageViewHolder) holder).messageTextView.setVisibility(View.GONE);

                } else {
                    // Builds "<remaining> <to go text> <minimum>!", with both amounts in bold and
                    // spaces added around the middle text.
                    SpannableStringBuilder sb = new SpannableStringBuilder();

                    SpannableString spanString = new SpannableString(Utils.getFormattedCashValue(holder.itemView.getContext(), rewardCard.getCashRemaining()));
                    // The bold span covers only the formatted remaining amount, so text appended
                    // after it stays normal weight.
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(spanString);

                    sb.append(" ").append(holder.itemView.getContext().getString(R.string.to_go_to_cash_out)).append(" ");

                    // The same local is reused for the minimum amount; the first SpannableString
                    // was already appended, so it stays in the builder.
                    spanString = new SpannableString(Utils.getFormattedCashValue(holder.itemView.getContext(), rewardCard.getCashMinimum()));
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(spanString);
                    sb.append("!");

                    ((MessageViewHolder) holder).messageTextView.setText(sb);

                }

            } else if (row.getType().equals("emptySpace")) {
                // The spacer needs no data, because its background is set once in SpaceViewHolder.
                Utils.logd(TAG, "SpaceViewHolder");

            }

        }

    }

    @Override
    public int getItemCount() {
        // If the list is null the count is 0; here the constructor always sets it, so the count is
        // 4.
        int returnSize = 0;
        if (multipleModelRowList != null) {
            returnSize = multipleModelRowList.size();
        }
        return returnSize;
    }

    @Override
    public int getItemViewType(int position) {

        MultipleModelRow row = multipleModelRowList.get(position);

        // A null row is shown as a spacer, and onBindViewHolder then binds nothing for it.
        if (row == null) {
            return TYPE_SPACE;
        }

        if (row.getType().equals("header")) {
            return TYPE_HEADER;
        } else if (row.getType().equals("reward")) {
            return TYPE_REWARD;
        }else if (row.getType().equals("message")) {
            return TYPE_MESSAGE;
        } else if (row.getType().equals("emptySpace")) {
            return TYPE_SPACE;
        }

        // An unknown type string also falls back to the spacer code, so it gets the spacer layout.
        return TYPE_SPACE;
    }

    /**
     * Holds the bottom spacer row.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder{
        View layout;

        SpaceViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_pulse_enrol_bottom_space);
            // The white background is applied when the holder is created, not on each bind.
            layout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        FontTextView messageTextView;

        MessageViewHolder(View itemView) {
            super(itemView);
            messageTextView = itemView.findViewById(R.id.pulse_reward_message);
        }
    }

    /**
     * Holds the user row: avatar circle, display name and cash amount views from item_reward_user.
     */
    class RewardViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageViewUser;
        FontTextView textViewUsername, textViewCurrencySymbol, textViewCashAmount;

        RewardViewHolder(View itemView) {
            super(itemView);

            imageViewUser = itemView.findViewById(R.id.pulse_reward_user_image);
            textViewUsername = itemView.findViewById(R.id.pulse_reward_username);
            textViewCurrencySymbol = itemView.findViewById(R.id.pulse_reward_currency_symbol);
            textViewCashAmount = itemView.findViewById(R.id.pulse_reward_cash_amount);

        }
    }

    /**
     * Holds the header views: title, bold subtitle, coin image with its amount and currency
     * captions, and a description that the bind hides.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        FontTextView titleTextView, subtitleTextView, descriptionTextView;
        ImageView headerImage;
        FontTextView headerImageTitleTextView, headerImageSubtitleTextView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.pulse_reward_title);
            subtitleTextView = itemView.findViewById(R.id.pulse_reward_subtitle);
            headerImage = itemView.findViewById(R.id.pulse_reward_image_view);
            headerImageTitleTextView = itemView.findViewById(R.id.pulse_reward_img_title);
            headerImageSubtitleTextView = itemView.findViewById(R.id.pulse_reward_img_subtitle);
            descriptionTextView = itemView.findViewById(R.id.pulse_reward_description);

        }
    }

}
