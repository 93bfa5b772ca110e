/*
 * Shows a level-up reward card: the old and new level numbers, a sentence naming the previous
 * level and the current-level reward, and an info line with the points still needed, the next
 * level and its reward. It also shows the reward split into a coin amount and a currency label.
 * Everything is read once in onCreateView from the inherited card field and the user's currency
 * string, after the views are bound.
 */
package com.cyralia.onepulse.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.Utils;

public class PulseLevelUpFragment extends BaseRewardFragment {

	@BindView(R.id.sum)
	TextView    sum;
	@BindView(R.id.sumCurrency)
	TextView    sumCurrency;
	@BindView(R.id.levelup_message)
	TextView    messageText;
	@BindView(R.id.levelup_start_level)
	TextView    startLevel;
	@BindView(R.id.levelup_end_level)
	TextView    endLevel;
	@BindView(R.id.levelup_info)
	TextView    info;

	/**
	 * Only stores the card in the argument bundle under the key "card"; onCreateView reads the
	 * inherited card field, not this bundle.
	 */
	public static PulseLevelUpFragment newInstance(RewardCard card) {
		PulseLevelUpFragment f = new PulseLevelUpFragment();
		Bundle args = new Bundle();
		args.putParcelable("card", card);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pulse_level_up, container, false);
		// Binding must come before any setText below, because the annotated fields stay null until
		// then.
		ButterKnife.bind(this, view);

		startLevel.setText(String.valueOf(card.getCurrentLevel()));
		endLevel.setText(String.valueOf(card.getNextLevel()));

		String currency = getUser().getCurrencyString();
		// coins is used twice, inside the bold sentence and alone in the sum view, so both show
		// the same converted value.
		String coins = Utils.processCashIntoCoins(card.getCurrentLevelReward());
		String cashReward = coins + " " + currency;
		String level = String.valueOf(card.getPreviousLevel());

		String message = String.format(getString(R.string.we_will_increase_your_reward), level, cashReward);
		Spannable messageSpanned = new SpannableStringBuilder(message);
		// Bolds the first occurrence of the level text in the formatted message; with "4" found at
		// index 18 the span is 18 to 19. If the template does not contain the argument verbatim,
		// indexOf gives -1 and setSpan throws.
		int start = message.indexOf(level);
		int end = start + level.length();
		((SpannableStringBuilder) messageSpanned).setSpan(new StyleSpan(Typeface.BOLD),
								start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		int startCash = message.indexOf(cashReward);
		int endCash = startCash + cashReward.length();
		((SpannableStringBuilder) messageSpanned).setSpan(new StyleSpan(Typeface.BOLD),
							startCash, endCash, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		messageText.setText(messageSpanned);

		String pointsToGo = String.format(getString(R.string.points_xp), card.getPointsToNextLevel());
		String levelString = String.format(getString(R.string.level_value), card.getNextLevel());
		String rewardString = Utils.processCashIntoCoins(card.getNextLevelReward());
		rewardString += " " + currency;

		// The three arguments are bolded the same way: each is searched in the final string, and
		// its length gives the end of the span.
		String info = String.format(getString(R.string.exp_to_go_until_next_level),
						pointsToGo, levelString, rewardString);
		Spannable infoSpanned = new SpannableStringBuilder(info);
		start = info.indexOf(pointsToGo);
		end = start + pointsToGo.length();
		((SpannableStringBuilder) infoSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		start = info.indexOf(levelString);
		end = start + levelString.length();
		((SpannableStringBuilder) infoSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		start = info.indexOf(rewardString);
		end = start + rewardString.length();
		((SpannableStringBuilder) infoSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		this.info.setText(infoSpanned);

		sum.setText(coins);
		sumCurrency.setText(currency);

		return view;
	}
}
