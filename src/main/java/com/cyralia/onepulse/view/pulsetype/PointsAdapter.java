/*
 * Shows one reward card as a fixed list of five rows: a header with the combined points and bonus
 * message, an experience progress bar, a sentence about the next level with bold values, a rating
 * bar, and a bottom spacer. The constructor fixes the row order. getItemViewType turns each row's
 * type string into a view-type constant, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back by the same string, so the strings in all three places
 * must agree. The rewardCard is read during binding and written by the rating bar's listener.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.animation.Animator;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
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
import com.cyralia.onepulse.view.StripedProgressBar;
import com.cyralia.onepulse.view.stackview.RevertProgressBar;
import com.whinc.widget.ratingbar.RatingBar;

import java.util.ArrayList;

public class PointsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = PointsAdapter.class.getSimpleName();

	/**
	 * Shared by every row: binding reads it, and the rating holder writes the chosen rating into
	 * it.
	 */
	private RewardCard rewardCard;

	/**
	 * getItemViewType returns only these five constants, so the throw in onCreateViewHolder is not
	 * reached for the rows built here.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_EXPERIENCE = 1;
	private static final int TYPE_MESSAGE = 2;
	private static final int TYPE_RATING = 3;
	private static final int TYPE_SPACE = 4;

	/**
	 * Row order is display order; only each row's type string is read, so the two empty strings
	 * carry nothing for this adapter.
	 */
	private ArrayList<MultipleModelRow> multipleModelRowList;

	public PointsAdapter(RewardCard rewardCard) {
		this.rewardCard = rewardCard;

		// Exactly five rows, so getItemCount is 5 and positions 0 to 4 map to header, experience,
		// message, rating and space.
		multipleModelRowList = new ArrayList<>();

		multipleModelRowList.add(new MultipleModelRow("header", "", ""));
		multipleModelRowList.add(new MultipleModelRow("experience", "", ""));
		multipleModelRowList.add(new MultipleModelRow("message", "", ""));
		multipleModelRowList.add(new MultipleModelRow("rating", "", ""));
		multipleModelRowList.add(new MultipleModelRow("emptySpace", "", ""));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each branch inflates with attachToRoot false because RecyclerView attaches the item view
		// itself.
		if (viewType == TYPE_HEADER) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_reward_header, parent, false);
			return new HeaderViewHolder(itemView);
		} else if (viewType == TYPE_EXPERIENCE) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_reward_experience, parent, false);
			return new ExperienceViewHolder(itemView);
		} else if (viewType == TYPE_MESSAGE) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_reward_message, parent, false);
			return new MessageViewHolder(itemView);
		} else if (viewType == TYPE_RATING) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_reward_rating, parent, false);
			return new RatingViewHolder(itemView);
		} else if (viewType == TYPE_SPACE) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_pulse_enrol_bottom_space, parent, false);
			return new SpaceViewHolder(itemView);
		} else {
			throw new RuntimeException("No match for " + viewType + ".");
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The holder was created from getItemViewType for this same position, so each cast below
		// matches the row's type string; a row whose type matches none of the strings binds
		// nothing.
		MultipleModelRow multipleModelRow = multipleModelRowList.get(position);

		if (multipleModelRow != null) {
			if (multipleModelRow.getType().equals("header")) {
				Utils.logd(TAG, "HeaderViewHolder");

				HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

				headerViewHolder.titleTextView.setText(holder.itemView.getContext().getString(R.string.awesome));
				headerViewHolder.subtitleTextView.setVisibility(View.GONE);

				// Builds "+" plus the combined points plus the xp string, then styles only the xp
				// suffix; e.g. with fullString "+15XP" and xp string "XP", indexOf gives 3 and the
				// span covers 3 to 5, leaving "+15" in the view's own style.
				String totalXpString = String.valueOf(rewardCard.getPoints() + rewardCard.getBonusPoints());
				String xpString = holder.itemView.getContext().getString(R.string.xp);
				String fullString = String.format("+%1$s%2$s", totalXpString, xpString);
				SpannableStringBuilder strBuilder = new SpannableStringBuilder(fullString);
				int indexStart = fullString.indexOf(xpString);
				int indexEnd = indexStart + xpString.length();
				strBuilder.setSpan(new TextAppearanceSpan(holder.itemView.getContext(),
								R.style.pulse_reward_image_xp_style), indexStart, indexEnd,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				headerViewHolder.headerImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bonus));
				headerViewHolder.headerImageTitleTextView.setText(strBuilder);
				headerViewHolder.headerImageSubtitleTextView.setVisibility(View.INVISIBLE);

				// A null or empty bonus message leaves the description with whatever text the view
				// already has.
				if (!TextUtils.isEmpty(rewardCard.getBonusMessage())) {
					headerViewHolder.descriptionTextView.setText(rewardCard.getBonusMessage());
				}
			} else if (multipleModelRow.getType().equals("experience")) {
				Utils.logd(TAG, "ExperienceViewHolder");

				ExperienceViewHolder experienceViewHolder = (ExperienceViewHolder) holder;

				experienceViewHolder.revertProgressBar.setCurrentLevel(rewardCard.getCurrentLevel());
				experienceViewHolder.revertProgressBar.setNextLevel(rewardCard.getNextLevel());

				// The bar's full range is the points still needed plus the points earned, e.g. 40
				// earned and 60 to go gives totalXp 100.
				float earnedXp = rewardCard.getExpPoints();
				float totalXp = rewardCard.getPointsToNextLevel() + earnedXp;

				OnePulseApp onePulseApp = (OnePulseApp) holder.itemView.getContext().getApplicationContext();
				float progress = 0;

				// Chooses which of the signed-in user's point strings to animate: the
				// current-level points when the user's level string equals the card's level,
				// otherwise the next-level points; parseFloat throws if the chosen string is null
				// or not a number.
				if (onePulseApp.getCurrentUser().getCurrentLevel().equals(String.valueOf(rewardCard.getCurrentLevel()))) {
					progress = Float.parseFloat(onePulseApp.getCurrentUser().getCurrentLevelPoints());

				} else {
					progress = Float.parseFloat(onePulseApp.getCurrentUser().getNextLevelPoints());

				}
				// The end callback is empty, so nothing follows the animation; it runs again each
				// time this row is rebound.
				experienceViewHolder.revertProgressBar.calculateAndProgress(earnedXp, progress, totalXp, new StripedProgressBar.EndAnimation() {
					@Override
					public void onAnimationEnd(Animator animation) {

					}
				});
			} else if (multipleModelRow.getType().equals("message")) {

				OnePulseApp onePulseApp = (OnePulseApp) holder.itemView.getContext().getApplicationContext();

				SpannableStringBuilder strBuilder = new SpannableStringBuilder();
				// Each of the three values gets its own SpannableString with a bold span over its
				// whole length; EXCLUSIVE_EXCLUSIVE stops text appended next to it from picking up
				// the bold.
				SpannableString pointsSpannableString = new SpannableString(holder.itemView.getContext()
						.getString(R.string.points_card_description_string_1, rewardCard.getPointsToNextLevel()));
				pointsSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, pointsSpannableString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString levelSpannableString = new SpannableString(holder.itemView.getContext()
						.getString(R.string.points_card_description_string_3, rewardCard.getNextLevel()));
				levelSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, levelSpannableString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString nextLevelRewardSpannableString = new SpannableString(Utils.processCashIntoCoins(rewardCard.getNextLevelReward())
						+ " " + onePulseApp.getCurrentUser().getCurrencyString());
				nextLevelRewardSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, nextLevelRewardSpannableString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Joins the pieces with single spaces in fixed order: bold points phrase, string
				// 2, bold level phrase, string 4, bold reward with currency, string 5; appending
				// keeps each piece's bold span.
				strBuilder.append(pointsSpannableString).append(" ").append(holder.itemView.getContext()
						.getString(R.string.points_card_description_string_2));
				strBuilder.append(" ").append(levelSpannableString).append(" ")
						.append(holder.itemView.getContext().getString(R.string.points_card_description_string_4));
				strBuilder.append(" ").append(nextLevelRewardSpannableString).append(" ").append(holder.itemView.getContext()
						.getString(R.string.points_card_description_string_5));

				MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
				messageViewHolder.messageTextView.setText(strBuilder);


			} else if (multipleModelRow.getType().equals("rating")) {
				// Rating and spacer rows have nothing to bind; the rating bar is wired once in its
				// holder and its shown count is not reset here.
				Utils.logd(TAG, "RatingViewHolder");
			} else if (multipleModelRow.getType().equals("emptySpace")) {
				Utils.logd(TAG, "SpaceViewHolder");
			}
		}
	}

	@Override
	public int getItemCount() {
		return multipleModelRowList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null row or an unrecognised type string falls back to the spacer type, which
		// onBindViewHolder then leaves unbound.
		int type = TYPE_SPACE; //SpaceViewHolder

		MultipleModelRow multipleModelRow = multipleModelRowList.get(position);

		if (multipleModelRow != null) {
			if (multipleModelRow.getType().equals("header")) {
				type = TYPE_HEADER; //HeaderViewHolder
			} else if (multipleModelRow.getType().equals("experience")) {
				type = TYPE_EXPERIENCE; //ExperienceViewHolder
			} else if (multipleModelRow.getType().equals("message")) {
				type = TYPE_MESSAGE; //MessageViewHolder
			} else if (multipleModelRow.getType().equals("rating")) {
				type = TYPE_RATING; //RatingViewHolder
			} else if (multipleModelRow.getType().equals("emptySpace")) {
				type = TYPE_SPACE; //SpaceViewHolder
			}
		}

		return type;
	}

	class SpaceViewHolder extends RecyclerView.ViewHolder {

		View layout;

		SpaceViewHolder(View itemView) {
			super(itemView);

			layout = itemView.findViewById(R.id.layout_pulse_enrol_bottom_space);
			// The colour is set once when the holder is created; binding never touches it.
			layout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.grey_default));
		}
	}

	class RatingViewHolder extends RecyclerView.ViewHolder {

		RatingBar ratingBar;

		RatingViewHolder(View itemView) {
			super(itemView);
			ratingBar = itemView.findViewById(R.id.pulse_reward_rating_bar);
			// The listener belongs to an inner class, so it writes into this adapter's rewardCard;
			// getRating() must return non-null by the time the user first changes the rating.
			ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
				@Override
				public void onChange(RatingBar ratingBar, int oldCount, int count) {
					Utils.logd(TAG, "pulse rating = " + ratingBar.getCount());
					rewardCard.getRating().setValue(ratingBar.getCount());
				}
			});
		}
	}

	class MessageViewHolder extends RecyclerView.ViewHolder {

		FontTextView messageTextView;

		MessageViewHolder(View itemView) {
			super(itemView);

			messageTextView = itemView.findViewById(R.id.pulse_reward_message);
		}
	}

	class ExperienceViewHolder extends RecyclerView.ViewHolder {

		RevertProgressBar revertProgressBar;

		ExperienceViewHolder(View itemView) {
			super(itemView);

			revertProgressBar = itemView.findViewById(R.id.pulse_reward_exp_progress_bar);

		}
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder {

		FontTextView titleTextView, subtitleTextView, headerImageTitleTextView, headerImageSubtitleTextView, descriptionTextView;
		ImageView headerImage;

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
