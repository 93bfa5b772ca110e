/*
 * Shows one pulse card built from the PulseFeedItem and position passed in the arguments.
 * onCreateView binds the views, tags the root with the position, and hands the item to init, which
 * swaps the loading state for the content. init then loads the main image or a placeholder, shows
 * a brand header only when both name and logo are present, and pushes the image down when that
 * header is visible. It also colours and places the title according to whether there is an image,
 * and shows a reward badge with the localised currency symbol. imageContainer and shadow can be
 * absent from the layout, so each use of them is null-checked.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.ResizableImageView;
import com.cyralia.onepulse.view.RewardBadgeView;
import com.cyralia.onepulse.view.ShadowedImageView;

/**
 * Used to display pulses.
 */
public class DemographicPulseFragment extends BasePulseNonLockedScrollFragment {

    @BindView(R.id.container)
    ViewGroup mainContainer;
    @BindView(R.id.loadingContainer)
    ViewGroup loadingContainer;

    @BindView(R.id.pulseHeader) LinearLayout pulseHeader;
    @BindView(R.id.brandName) TextView brandName;
    @BindView(R.id.brandLogo) ResizableImageView brandLogo;

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rewardBadge)
    RewardBadgeView rewardBadge;

    @BindView(R.id.imageContainer)
    @Nullable
    FrameLayout imageContainer;
    @BindView(R.id.shadow)
    @Nullable
    ImageView shadow;

    /**
     * Read from the arguments and also set as the root view's tag.
     */
    int pos;

    @BindDimen(R.dimen.pulse_item_image_corner_compensation)
    int pulse_item_image_corner_compensation;

    @BindColor(R.color.white)
    int white;
    @BindColor(R.color.black)
    int black;

    /**
     * Stores the position and the parcelable item under the keys that onCreateView reads back.
     */
    public static DemographicPulseFragment newInstance(int position, PulseFeedItem item) {
        DemographicPulseFragment fragment = new DemographicPulseFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("pulse_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = DemographicPulseFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments pos stays 0 and init is skipped, so the views stay as the layout
        // defines them.
        PulseFeedItem pulseItem = null;
        if (getArguments() != null) {
            pos = getArguments().getInt("position");
            pulseItem = getArguments().getParcelable("pulse_item");
        }
        View view = inflater.inflate(R.layout.fragment_demographics_card, container, false);
        ButterKnife.bind(this, view);
        view.setTag(pos);
        if (pulseItem != null) init(pulseItem);
        return view;
    }

    private void init(PulseFeedItem pulseItem) {
        // Hides the loading state and shows the card content.
        loadingContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);

        Context context = brandLogo.getContext();
        ColorDrawable transparentBackground = new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent));
        // Before Lollipop a shape drawable is used, and on later versions plain white. This is the
        // placeholder passed for the main image.
        Drawable imageBackground = Utils.isPreLollipop() ?
                ContextCompat.getDrawable(image.getContext(), R.drawable.pulse_background_shape_drawable) :
                new ColorDrawable(ContextCompat.getColor(image.getContext(), R.color.white));

        boolean hasImage = !TextUtils.isEmpty(pulseItem.getImage());
        boolean noImage = !hasImage;

        setShadowVisibility(hasImage);
        loadImage(image, pulseItem.getImage(), imageBackground);

        // The header is shown only when both the brand name and the logo are non-empty.
        boolean hasBrandDetails = !TextUtils.isEmpty(pulseItem.getBrandName()) && !TextUtils.isEmpty(pulseItem.getBrandLogo());
        if (hasBrandDetails) {
            pulseHeader.setVisibility(View.VISIBLE);

            brandName.setText(pulseItem.getBrandName());
            if (!TextUtils.isEmpty(pulseItem.getBrandLogo())) {
                brandLogo.setVisibility(View.VISIBLE);
                loadImage(brandLogo, pulseItem.getBrandLogo(),
                        transparentBackground);
            } else {
                brandLogo.setVisibility(View.GONE);
            }
        } else {
            pulseHeader.setVisibility(View.GONE);
        }

        if (imageContainer != null) {
            FrameLayout.LayoutParams imageContainerParams = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
            // With the header visible the image container gets the corner-compensation dimension
            // as its top margin, and without it the margin is 0.
            imageContainerParams.topMargin = hasBrandDetails ? pulse_item_image_corner_compensation : 0;
            imageContainer.invalidate();
            image.invalidate();
        }

        // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
        title.setText(Html.fromHtml(pulseItem.getTitle()));
        // With no image the title is black and placed at the top; with an image it is white and
        // placed at the bottom.
        setTitleState(noImage);

        // INVISIBLE keeps the badge's space in the layout when the item is not rewarded.
        rewardBadge.setVisibility(!pulseItem.isRewarded() ? View.INVISIBLE : View.VISIBLE);
        if (pulseItem.isRewarded()) rewardBadge.setRewardBadgeText(Utils.getCurrencySymbolLocalised(rewardBadge.getContext()));
    }

    private void setTitleState(boolean documentDrawablePresent) {
        title.setTextColor(documentDrawablePresent ? black : white);
        FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) title.getLayoutParams();
        textLayoutParams.gravity = documentDrawablePresent ? Gravity.TOP : Gravity.BOTTOM;
    }

    private void setShadowVisibility(boolean withShadow) {
        // A ShadowedImageView draws its own shadow. Otherwise the separate shadow view is toggled,
        // if the layout has one, and INVISIBLE keeps its space.
        if (image instanceof ShadowedImageView) ((ShadowedImageView) image).setWithShadow(withShadow);
        else if (shadow != null) shadow.setVisibility(withShadow ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadImage(final ImageView imageView, String url, Drawable placeholder) {
        // A null or empty URL sets the placeholder directly, without calling ImageUtils.
        if (!TextUtils.isEmpty(url)) ImageUtils.loadImage(imageView.getContext(), url, imageView, placeholder);
        else imageView.setImageDrawable(placeholder);
    }
}
