/*
 * Shows the points earned for a pulse, animates the experience progress bar, lets the user rate,
 * and swaps the points layout for a level-up panel when the host activity reports a level up.
 * onCreateView fills the text and hides the panel. calculateAndProgress starts the bar once the
 * page is visible, either at creation or later through setUserVisibleHint. When the bar's
 * animation ends, fadeOutXpView reverts the bar to the level-up card's levels and fades the points
 * layout out, then fadeInLvlView fades the panel in. Through onShowNextEvent, the host hides its
 * next control at the start and shows it at the end.
 */
package com.cyralia.onepulse.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseRating;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.StripedProgressBar;
import com.cyralia.onepulse.view.stackview.RevertProgressBar;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.HashMap;

public class PulsePointsFragment extends BaseRewardFragment {

	/*Milliseconds for animations*/
	private final int ANIM_DUR = 500;
	@BindView(R.id.congratsView)
	TextView         congratsView;
	@BindView(R.id.points_plus_bonus)
	TextView         bonusPlusXp;
	@BindView(R.id.points_xp_to_go)
	TextView         xpToGo;
	@BindView(R.id.points_progressbar)
	RevertProgressBar progressBar;
	@BindView(R.id.level_up_layout)
	View levelUp;
	@BindView(R.id.points_layout)
	View points;
	@BindView(R.id.sum)
	TextView sum;
	@BindView(R.id.sumCurrency)
	TextView sumCurrency;
	@BindView(R.id.levelup_message)
	TextView messageText;
	@BindView(R.id.thank_rating_bar)
	RatingBar ratingBar;
	@BindView(R.id.xp_view)
	View      xpView;

	/**
	 * Kept as fields so that a later call can cancel a set that is still running before a new one
	 * replaces it.
	 */
	AnimatorSet animatorSet;
	AnimatorSet animatorSetLevel;

	/**
	 * Set when the level-up transition starts and never reset, so the transition runs at most once
	 * per fragment instance even if the bar animation ends again.
	 */
	private boolean animationStarted = false;

	public static PulsePointsFragment newInstance(RewardCard card) {
		PulsePointsFragment f = new PulsePointsFragment();
		Bundle args = new Bundle();
		args.putParcelable("card", card);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pulse_points, container, false);
		ButterKnife.bind(this, view);
		showDummyContent(isShowDummyContent, true);
		// The card's rating supplies the maximum star count; the bar's current count is read back
		// later in getRating.
		PulseRating rating = card.getRating();
		ratingBar.setMaxCount(rating.getMax());
		// Each change pushes a fresh rating to the host, but only when the activity implements
		// RatingContainer; otherwise the count just stays in the bar until getRating is called.
		ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			@Override
			public void onChange(RatingBar view, int oldCount, int newCount) {
				if (getActivity() instanceof RatingContainer) {
					((RatingContainer) getActivity()).setRating(getRating());
				}
			}
		});

		setupProgressBar(card);
		if (!TextUtils.isEmpty(card.getBonusMessage())) {
			congratsView.setText(card.getBonusMessage());
		}
		// Base and bonus points are shown as one total; 40 and 10 give "+50".
		int xp = card.getPoints() + card.getBonusPoints();
		bonusPlusXp.setText("+" + String.valueOf(xp));

		// Fills xpToGo for the normal case. On a level up, setUpLevelUpViews below overwrites the
		// same view, so this call has to come first.
		setTextToXpToGo();

		// The panel stays hidden even on a level up; only fadeInLvlView makes it visible, after
		// the points layout has faded out.
		levelUp.setVisibility(View.GONE);
		if (hasLevelUp()) {
			setUpLevelUpViews();
		}
		// If the page is already visible at creation the bar starts here, because
		// setUserVisibleHint skipped it while progressBar was still null.
		if (getUserVisibleHint()) {
			calculateAndProgress();
		}

		return view;
	}

	/**
	 * Takes the card as a parameter so fadeOutXpView can switch the bar to the level-up card's
	 * levels.
	 */
	private void setupProgressBar(RewardCard card) {
		progressBar.setCurrentLevel(card.getCurrentLevel());
		progressBar.setNextLevel(card.getNextLevel());
	}

	/**
	 * False when there is no activity or it does not implement LevelUpContainer. The casts in
	 * setUpLevelUpViews and fadeOutXpView rely on this check passing first.
	 */
	private boolean hasLevelUp() {
		return getActivity() instanceof LevelUpContainer
				&& ((LevelUpContainer) getActivity()).hasLevelUp();
	}

	/**
	 * Fills the panel from the host's level-up card rather than this fragment's card, and logs a
	 * USER_LEVEL_UP event on every call.
	 */
	private void setUpLevelUpViews() {
		RewardCard upCard = ((LevelUpContainer) getActivity()).getLevelUpCard();
		setTextToXpToNextLevel(upCard);

		String cashReward = Utils.processCashIntoCoins(upCard.getCurrentLevelReward());
		String currency = getUser().getCurrencyString();
		sum.setText(cashReward);
		sumCurrency.setText(currency);

		// The plain amount has already gone to sum; here the currency is appended for the
		// sentence, where the combined text is searched again to bold it.
		cashReward = cashReward + " " + currency;
		String level = String.valueOf(upCard.getPreviousLevel());

		String message = String.format(getString(R.string.we_will_increase_your_reward), level, cashReward);
		Spannable messageSpanned = new SpannableStringBuilder(message);
		// Bolds the first occurrence of the level. A value that the formatted template does not
		// contain verbatim gives -1, and setSpan throws.
		int start = message.indexOf(level);
		int end = start + level.length();
		((SpannableStringBuilder) messageSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		int startCash = message.indexOf(cashReward);
		int endCash = startCash + cashReward.length();
		((SpannableStringBuilder) messageSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				startCash, endCash, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		messageText.setText(messageSpanned);
		AnalyticManager.logEvent("USER_LEVEL_UP", new HashMap<>());
	}

	/**
	 * Built by appending pieces instead of formatting one template, so each bold span runs from 0
	 * to its own piece's length and no index search is needed. The result is: points, text 2, next
	 * level, text 4, reward with currency, text 5, joined by single spaces.
	 */
	private void setTextToXpToGo() {
		SpannableStringBuilder promptBuilder = new SpannableStringBuilder();

		SpannableString string1 = new SpannableString(getString(R.string.points_card_description_string_1,
				card.getPointsToNextLevel()));
		string1.setSpan(new StyleSpan(Typeface.BOLD), 0, string1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString nextLevel = new SpannableString(getString(R.string.points_card_description_string_3,
				card.getNextLevel()));
		nextLevel.setSpan(new StyleSpan(Typeface.BOLD), 0, nextLevel.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String rewardWithCurrency = Utils.processCashIntoCoins(card.getNextLevelReward());
		String currencyString = getUser().getCurrencyString();
		rewardWithCurrency = rewardWithCurrency + " " + currencyString;
		SpannableString span2 = new SpannableString(rewardWithCurrency);
		span2.setSpan(new StyleSpan(Typeface.BOLD), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		promptBuilder.append(string1)
				.append(" ")
				.append(getString(R.string.points_card_description_string_2))
				.append(" ")
				.append(nextLevel)
				.append(" ")
				.append(getString(R.string.points_card_description_string_4))
				.append(" ")
				.append(span2)
				.append(" ")
				.append(getString(R.string.points_card_description_string_5));

		xpToGo.setText(promptBuilder);
	}

	/**
	 * Uses the same bolding scheme as the level-up fragment's info line, applied to the level-up
	 * card. Each of the three values is located with indexOf in the formatted string.
	 */
	private void setTextToXpToNextLevel(RewardCard card) {
		String currency = getUser().getCurrencyString();
		String pointsToGo = String.format(getString(R.string.points_xp), card.getPointsToNextLevel());
		String level = String.format(getString(R.string.level_value), card.getNextLevel());
		String rewardString = Utils.processCashIntoCoins(card.getNextLevelReward());
		rewardString += " " + currency;

		String info = String.format(getString(R.string.exp_to_go_until_next_level),
				pointsToGo, level, rewardString);
		Spannable infoSpanned = new SpannableStringBuilder(info);
		int start = info.indexOf(pointsToGo);
		int end = start + pointsToGo.length();
		((SpannableStringBuilder) infoSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		start = info.indexOf(level);
		end = start + level.length();
		((SpannableStringBuilder) infoSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		start = info.indexOf(rewardString);
		end = start + rewardString.length();
		((SpannableStringBuilder) infoSpanned).setSpan(new StyleSpan(Typeface.BOLD),
				start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		xpToGo.setText(infoSpanned);
	}

	/**
	 * ownPoints is the experience already earned, and maxPoints adds what is still needed; 120
	 * earned and 80 to go give 200. The third value comes from the user: their current-level
	 * points when the user's level string equals the card's current level, otherwise their
	 * next-level points. Float.parseFloat throws on null or non-numeric text.
	 */
	private void calculateAndProgress() {
		float ownPoints = card.getExpPoints();
		float maxPoints = ownPoints + card.getPointsToNextLevel();
		float nextMaxPoints;
		if (getUser().getCurrentLevel().equals(String.valueOf(card.getCurrentLevel()))) {
			nextMaxPoints = Float.parseFloat(getUser().getCurrentLevelPoints());
		} else {
			nextMaxPoints = Float.parseFloat(getUser().getNextLevelPoints());
		}

		// The bar's end callback is what triggers the level-up transition.
		progressBar.calculateAndProgress(ownPoints, nextMaxPoints, maxPoints, new
				StripedProgressBar.EndAnimation() {
					@Override
					public void onAnimationEnd(Animator animation) {
						fadeOutXpView();
					}
				});
	}

	/**
	 * Returns early when there is no level up, and on any call after the first.
	 */
	private void fadeOutXpView() {
		if (!hasLevelUp()) {
			return;
		}
		if (animationStarted) {
			return;
		}
		progressBar.setXpText("");
		// The bar's xp text is cleared and the bar is switched to the level-up card's levels
		// before it reverts.
		setupProgressBar(((LevelUpContainer) getActivity()).getLevelUpCard());
		progressBar.startRevert();
		((LevelUpContainer) getActivity()).onShowNextEvent(false);
		animationStarted = true;
		congratsView.setVisibility(View.INVISIBLE);
		points.clearAnimation();
		points.setVisibility(View.VISIBLE);
		levelUp.setVisibility(View.GONE);
		// Negated height halved with integer division: a 300 px layout gives -150, so the layout
		// slides up by half its height while fading.
		int offset = -points.getMeasuredHeight() / 2;
		// When an earlier set exists, it is cancelled if still running, and the layout is moved
		// back down by half its height and made opaque. A layout left at -150 thus returns to 0
		// before the new slide.
		if (animatorSet != null) {
			if (animatorSet.isRunning()) {
				animatorSet.cancel();
			}
			points.setTranslationY(points.getTranslationY() - offset);
			points.setAlpha(1);
		}

		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(points, View.ALPHA, 1, 0);
		// Only the end value is given, so the translation runs from the current translationY to
		// offset.
		ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(points, "translationY", offset);

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(alphaAnimation, translateAnimation);
		animatorSet.setDuration(ANIM_DUR);
		animatorSet.start();
		// Attached just after start; the end callback still fires because the set ends 500 ms
		// later. It hides the points layout and begins the second phase.
		animatorSet.addListener(new StripedProgressBar.EndAnimation() {
			@Override
			public void onAnimationEnd(Animator animation) {
				points.setVisibility(View.GONE);
				fadeInLvlView();
			}
		});
	}

	/**
	 * Second phase: places the panel half the points layout's height below its current position
	 * and makes it transparent. It then slides the panel to translationY 0 while fading it in over
	 * 500 ms; starting from 0 with offset -150, it goes from +150 to 0.
	 */
	private void fadeInLvlView() {
		levelUp.clearAnimation();
		int offset = -points.getMeasuredHeight() / 2;
		if (animatorSetLevel != null && animatorSetLevel.isRunning()) {
			animatorSetLevel.cancel();
		}
		levelUp.setTranslationY(levelUp.getTranslationY() - offset);
		levelUp.setAlpha(0);
		levelUp.setVisibility(View.VISIBLE);

		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(levelUp, View.ALPHA, 0, 1);
		ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(levelUp, "translationY", 0);

		animatorSetLevel = new AnimatorSet();
		animatorSetLevel.playTogether(alphaAnimation, translateAnimation);
		animatorSetLevel.setDuration(ANIM_DUR);
		animatorSetLevel.start();
		animatorSetLevel.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The activity is checked again because getActivity can be null or a different
				// object by the time the animation ends.
				if (getActivity() instanceof LevelUpContainer) {
					((LevelUpContainer) getActivity()).onShowNextEvent(true);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * Restarts the bar each time the page becomes visible, but only once views are bound; before
	 * onCreateView progressBar is null, and onCreateView covers that case.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && progressBar != null) {
			calculateAndProgress();
		}
	}

	public RevertProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * The host activity implements this contract to take part in the level-up transition.
	 * hasLevelUp decides whether the panel is filled and shown, and getLevelUpCard supplies its
	 * data. onShowNextEvent gets false when the transition starts and true when the panel has
	 * faded in.
	 */
	public interface LevelUpContainer {
		boolean hasLevelUp();

		RewardCard getLevelUpCard();

		void onShowNextEvent(Boolean show);
	}

	/**
	 * Writes the bar's current count into the object returned by card.getRating() and returns that
	 * object, so the value reflects the bar at call time.
	 */
	public PulseRating getRating() {
		PulseRating rating = card.getRating();
		rating.setValue(ratingBar.getCount());
		return rating;
	}

	/**
	 * Optional for the host; the rating listener calls it only when the activity implements it.
	 */
	public interface RatingContainer {
		void setRating(PulseRating rating);
	}
}
