/*
 * Shows a successful pre-qualification screen as two fixed rows: a header that binding leaves as
 * inflated, and a body card that shows the feed item's image, an optional brand header, the title
 * and a reward badge. getItemViewType maps each row's type string to a view-type constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only the body.
 * Binding relies on BodyViewHolder's helpers to load images with placeholders, toggle the shadow
 * and place the title. Everything shown comes from the one pulseFeedItem passed to the
 * constructor.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;
import com.cyralia.onepulse.view.ResizableImageView;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.cyralia.onepulse.view.ShadowedImageView;

import java.util.ArrayList;

public class PrequalSuccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = PrequalSuccessAdapter.class.getSimpleName();

	private PulseFeedItem pulseFeedItem;

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_BODY = 1;

	private ArrayList<MultipleModelRow> multipleModelRowList;

	public PrequalSuccessAdapter(PulseFeedItem pulseFeedItem) {
		this.pulseFeedItem = pulseFeedItem;

		multipleModelRowList = new ArrayList<>();

		// Two rows in fixed order, so position 0 is the header and position 1 the body.
		multipleModelRowList.add(new MultipleModelRow("header", "", ""));
		multipleModelRowList.add(new MultipleModelRow("body", "", ""));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_prequal_success_header, parent, false);
			return new HeaderViewHolder(itemView);
		} else if (viewType == TYPE_BODY) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_prequal_success_body, parent, false);
			return new BodyViewHolder(itemView);
		} else {
			throw new RuntimeException("No match for " + viewType + ".");
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		MultipleModelRow multipleModelRow = multipleModelRowList.get(position);

		if (multipleModelRow != null) {
			if (multipleModelRow.getType().equals("header")) {
				Utils.logd(TAG, "HeaderViewHolder");
			} else if (multipleModelRow.getType().equals("body")) {
				Utils.logd(TAG, "BodyViewHolder");

				BodyViewHolder bodyViewHolder = (BodyViewHolder)holder;

				// Switches the body from its loading state to its content.
				bodyViewHolder.loadingContainer.setVisibility(View.GONE);
				bodyViewHolder.mainContainer.setVisibility(View.VISIBLE);

				// Placeholders: transparent behind the brand logo; behind the main image, a shape
				// drawable before Lollipop and plain white from Lollipop on.
				ColorDrawable brandLogoBackgroundDrawable = new ColorDrawable(ContextCompat.getColor(bodyViewHolder.brandLogo.getContext(),
						android.R.color.transparent));
				Drawable imageBackgroundDrawable = Utils.isPreLollipop() ? ContextCompat.getDrawable(bodyViewHolder.image.getContext(),
						R.drawable.pulse_background_shape_drawable) : new ColorDrawable(ContextCompat.getColor(bodyViewHolder.image.getContext(),
						R.color.white));

				// A null or empty image URL counts as no image; this one flag drives the shadow,
				// the placeholder-only load and the title's colour and position.
				boolean hasImage = !TextUtils.isEmpty(pulseFeedItem.getImage());

				bodyViewHolder.setShadowVisibility(hasImage);
				bodyViewHolder.loadImage(bodyViewHolder.image, pulseFeedItem.getImage(), imageBackgroundDrawable);

				// The brand header is shown only when both the brand name and the logo URL are
				// non-empty; if either is missing, the whole header row is hidden.
				boolean hasHeader = !TextUtils.isEmpty(pulseFeedItem.getBrandName()) &&
						!TextUtils.isEmpty(pulseFeedItem.getBrandLogo());

				if (hasHeader) {
					bodyViewHolder.pulseHeader.setVisibility(View.VISIBLE);
					bodyViewHolder.brandName.setText(pulseFeedItem.getBrandName());
					if (!TextUtils.isEmpty(pulseFeedItem.getBrandLogo())) {
						bodyViewHolder.brandLogo.setVisibility(View.VISIBLE);
						bodyViewHolder.loadImage(bodyViewHolder.brandLogo, pulseFeedItem.getBrandLogo(), brandLogoBackgroundDrawable);
					} else {
						bodyViewHolder.brandLogo.setVisibility(View.GONE);
					}
				} else {
					bodyViewHolder.pulseHeader.setVisibility(View.GONE);
				}

				// Skipped when the layout has no image container; otherwise the container gets the
				// corner-compensation top margin while the brand header shows, else 0. The cast
				// needs the container's parent to be a FrameLayout.
				if (bodyViewHolder.imageContainer != null) {
					int marginTop = (int) bodyViewHolder.itemView.getContext().getResources().getDimension(R.dimen.pulse_item_image_corner_compensation);
					((FrameLayout.LayoutParams) bodyViewHolder.imageContainer.getLayoutParams()).topMargin = hasHeader ? marginTop : 0;
					bodyViewHolder.imageContainer.invalidate();
					bodyViewHolder.image.invalidate();
				}

				// The title is parsed as HTML, so tags in it render as formatting instead of
				// showing as text.
				bodyViewHolder.title.setText(Html.fromHtml((pulseFeedItem.getTitle())));
				bodyViewHolder.setTitleState(!hasImage);

				// INVISIBLE rather than GONE keeps the badge's space in the layout; the
				// currency-symbol text is set only for rewarded items.
				bodyViewHolder.rewardBadge.setVisibility(pulseFeedItem.isRewarded() ? View.VISIBLE : View.INVISIBLE);
				if (pulseFeedItem.isRewarded()) {
					bodyViewHolder.rewardBadge.setRewardBadgeText(Utils.getCurrencySymbolLocalised(bodyViewHolder.rewardBadge.getContext()));
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return multipleModelRowList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null row or an unknown type string falls back to the body type.
		int type = TYPE_BODY; //BodyViewHolder

		MultipleModelRow multipleModelRow = multipleModelRowList.get(position);

		if (multipleModelRow != null) {
			if (multipleModelRow.getType().equals("header")) {
				type = TYPE_HEADER; //HeaderViewHolder
			} else if (multipleModelRow.getType().equals("body")) {
				type = TYPE_BODY; //BodyViewHolder
			}
		}

		return type;
	}

	class BodyViewHolder extends RecyclerView.ViewHolder {

		FontTextView messageTextView;
		View cardView;

		View loadingContainer;
		View mainContainer;

		LinearLayout pulseHeader;
		FontTextView brandName;
		ResizableImageView brandLogo;
		ImageView image;
		FontTextView title;
		RewardBadgeView rewardBadge;
		FrameLayout imageContainer;

		/**
		 * Used only when image is not a ShadowedImageView; null when the layout has no shadow
		 * view.
		 */
		ImageView shadow;

		BodyViewHolder(View itemView) {
			super(itemView);

			messageTextView = itemView.findViewById(R.id.pulse_prequal_message);
			cardView = itemView.findViewById(R.id.pulse_prequal_card);

			loadingContainer = itemView.findViewById(R.id.loadingContainer);
			mainContainer = itemView.findViewById(R.id.container);

			pulseHeader = (LinearLayout) itemView.findViewById(R.id.pulseHeader);
			brandName = (FontTextView) itemView.findViewById(R.id.brandName);
			brandLogo = (ResizableImageView) itemView.findViewById(R.id.brandLogo);
			image = (ImageView) itemView.findViewById(R.id.image);
			title = (FontTextView) itemView.findViewById(R.id.title);
			rewardBadge = (RewardBadgeView) itemView.findViewById(R.id.rewardBadge);
			imageContainer = (FrameLayout) itemView.findViewById(R.id.imageContainer);

			shadow = (ImageView) itemView.findViewById(R.id.shadow);
		}

		/**
		 * With no image the title is black and placed at the top; over an image it is white and
		 * placed at the bottom. The cast needs the title's parent to be a FrameLayout.
		 */
		private void setTitleState(boolean noImage) {

			title.setTextColor(ContextCompat.getColor(itemView.getContext(), noImage ? R.color.black : R.color.white));

			((FrameLayout.LayoutParams) title.getLayoutParams()).gravity = noImage ? Gravity.TOP : Gravity.BOTTOM;
		}

		/**
		 * A ShadowedImageView draws its own shadow and is toggled directly; otherwise the separate
		 * shadow view, if present, is shown or made INVISIBLE.
		 */
		private void setShadowVisibility(boolean hasImage) {

			if (image instanceof ShadowedImageView) {
				((ShadowedImageView) image).setWithShadow(hasImage);
			} else if (shadow != null) {
				shadow.setVisibility(hasImage ? View.VISIBLE : View.INVISIBLE);
			}
		}

		/**
		 * A null or empty URL sets the placeholder at once without calling ImageUtils; otherwise
		 * ImageUtils.loadImage gets the placeholder together with the URL.
		 */
		private void loadImage(ImageView imageView, String url, Drawable placeholder) {

			if (!TextUtils.isEmpty(url)) {
				ImageUtils.loadImage(imageView.getContext(), url, imageView, placeholder);
			} else {
				imageView.setImageDrawable(placeholder);
			}
		}
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder {

		FontTextView titleTextView;

		HeaderViewHolder(View itemView) {
			super(itemView);

			titleTextView = itemView.findViewById(R.id.pulse_prequal_title);
		}
	}
}
