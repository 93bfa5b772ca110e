/*
 * Circular avatar image with a rating badge. Both are inflated from a layout into this frame and
 * bound by RatingAvatar_ViewBinding. Each setter stores its value and pushes it to the bound child
 * views; the null checks skip the push when a field is unbound. decorColor colours both the image
 * border and the badge.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class RatingAvatar extends FrameLayout {
    @BindView(R.id.image) CircleImageView image;
    @BindView(R.id.ratingBadge) BadgeView ratingBadge;

    private String imageUrl, position;
    private int decorColor, positionTextColor;
    private boolean isTextShadowed;
    private boolean hideRating;

    public RatingAvatar(Context context) {
        super(context);
        init(context);
    }

    public RatingAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's views directly as children of this frame, so bind
        // can find them by id.
        inflater.inflate(R.layout.rating_avatar, this, true);

        ButterKnife.bind(this);
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
        if (ratingBadge != null) ratingBadge.setBadgeText(position);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        if (image != null) {
            // A null or empty URL shows the placeholder profile photo instead of loading an image.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtils.loadImage(image.getContext(), imageUrl, image);
            } else {
                image.setImageResource(R.drawable.profile_photo);
            }
        }
    }

    public int getDecorColor() {
        return decorColor;
    }

    public void setDecorColor(int decorColor) {
        this.decorColor = decorColor;
        // The same colour is applied to the image border and the badge.
        if (image != null) image.setBorderColor(decorColor);
        if (ratingBadge != null) ratingBadge.setBadgeColor(decorColor);
    }

    public int getPositionTextColor() {
        return positionTextColor;
    }

    public void setPositionTextColor(int positionTextColor) {
        this.positionTextColor = positionTextColor;
        if (ratingBadge != null) ratingBadge.setBadgeTextColor(positionTextColor);
    }

    public boolean isTextShadowed() {
        return isTextShadowed;
    }

    public void setTextShadowed(boolean textShadowed) {
        this.isTextShadowed = textShadowed;
        if (ratingBadge != null) ratingBadge.setShadowed(textShadowed);
    }

    public boolean isRatingHided() {
        return hideRating;
    }

    public void hideRating(boolean hideRating) {
        this.hideRating = hideRating;
        if (ratingBadge != null) ratingBadge.setVisibility(hideRating ? GONE : VISIBLE);
        if (image != null) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) image.getLayoutParams();
            // Hiding the badge also sets the image's left margin to 0; showing it restores the
            // leader_ra_marginLeft offset.
            layoutParams.setMargins(hideRating ? 0 : getResources().getDimensionPixelSize(R.dimen.leader_ra_marginLeft), 0, 0, 0);
        }
    }
}
