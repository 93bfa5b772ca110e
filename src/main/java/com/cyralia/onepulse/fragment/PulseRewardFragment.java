/*
 * Shows the cash picked up by completing a pulse: a sentence with a bold "+amount currency", the
 * amount and currency on their own, the user's cash balance, and the user's name and avatar.
 * Unless nothing remains, it also shows how much is still needed before cashing out, next to the
 * minimum. Everything is filled once in onCreateView from the inherited card and user.
 */
package com.cyralia.onepulse.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class PulseRewardFragment extends BaseRewardFragment {
    @BindView(R.id.reward_cash_amount)
    TextView cashAmount;
    @BindView(R.id.reward_currency_symbol)
    TextView currencySymbol;
    @BindView(R.id.reward_user_image)
    CircleImageView userImage;
    @BindView(R.id.reward_username)
    TextView usernameText;
    @BindView(R.id.reward_message)
    TextView reward_message;
    @BindView(R.id.sum)
    TextView sum;
    @BindView(R.id.reward_info)
    TextView info;
    @BindView(R.id.sumCurrency)
    TextView sumCurrency;

    /**
     * Only stores the card in the argument bundle under the key "card"; onCreateView reads the
     * inherited card field.
     */
    public static PulseRewardFragment newInstance(RewardCard card) {
        PulseRewardFragment f = new PulseRewardFragment();
        Bundle args = new Bundle();
        args.putParcelable("card", card);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TAG is inherited and set here so that setAvatar's log line carries this fragment's name.
        TAG = "PulseRewardFragment";
        View view = inflater.inflate(R.layout.fragment_pulse_reward, container, false);
        ButterKnife.bind(this, view);
        String currency = getUser().getCurrencyString();
        String coins = Utils.processCashIntoCoins(card.getCashReward());
        // One span object is created and applied to a single range only.
        StyleSpan BOLD = new StyleSpan(Typeface.BOLD);

        // The plus sign is part of the searched text, so the bold range starts at "+" and ends
        // after the currency.
        String cashReward = "+" + coins + " " + currency;
        SpannableString rewardMessage = new SpannableString(getString(R.string.you_just_picked_up_on_your_way_by_completing_this_pulse, cashReward));
        // Takes the first occurrence in the formatted resource text. If the resource does not
        // contain the argument verbatim, start is -1 and setSpan throws.
        int start = rewardMessage.toString().indexOf(cashReward);
        rewardMessage.setSpan(BOLD, start, start + cashReward.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        reward_message.setText(rewardMessage);

        sum.setText(coins);
        sumCurrency.setText(currency);

        // The balance goes through getFormattedCashValue with the activity, unlike the reward
        // above, which is converted into coins.
        cashAmount.setText(Utils.getFormattedCashValue(getActivity(), card.getCashBalance()));

        setAvatar();

        // Only an exact zero hides the line, and INVISIBLE keeps its space so the rest of the
        // layout does not shift. Any other value, negative included, is shown.
        if (card.getCashRemaining() == 0) {
            info.setVisibility(View.INVISIBLE);
        } else {
            // Reads: the remaining amount in bold, the to-go text, the minimum in bold, then "!".
            // Each bold span covers its whole piece.
            SpannableStringBuilder infoString = new SpannableStringBuilder();

            SpannableString string1 = new SpannableString(Utils.getFormattedCashValue(getActivity(), card.getCashRemaining()));
            string1.setSpan(new StyleSpan(Typeface.BOLD), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString string3 = new SpannableString(Utils.getFormattedCashValue(getActivity(), card.getCashMinimum()));
            string3.setSpan(new StyleSpan(Typeface.BOLD), 0, string3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            infoString.append(string1)
                    .append(" ")
                    .append(getString(R.string.to_go_to_cash_out))
                    .append(" ")
                    .append(string3)
                    .append("!");

            info.setText(infoString);
        }
        return view;
    }

    /**
     * A null user is only logged, and the name and image keep what the layout set. A missing
     * avatar or empty URL shows the default drawable. Otherwise the URL is requested at the pixel
     * size of level_up_circle_size and loaded through ImageUtils with the inherited activity
     * field.
     */
    private void setAvatar() {
        if (getUser() != null) {
            usernameText.setText(getUser().getDisplayName(getActivity()));
            Avatar avatar = getUser().getAvatar();
            if (avatar == null || TextUtils.isEmpty(avatar.getUrl())) {
                userImage.setImageResource(R.drawable.profile_photo);
            } else {
                int imageWidthPx = getResources().getDimensionPixelSize(R.dimen.level_up_circle_size);
                ImageUtils.loadImage(activity, avatar.getUrl(imageWidthPx), userImage);
            }
        } else {
            Utils.loge(TAG, "User is null");
        }
    }
}
