/*
 * Attaches every view of a pulse card holder and reads the colors and pixel sizes the holder uses
 * for layout. Most views are required, and ButterKnife throws if their id is absent from the
 * inflated layout. imageContainer and shadow are optional and stay null when missing, which is why
 * the holder checks them before use. unbind nulls only the view references and leaves the color
 * and size ints in place. It throws if called a second time.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.ResizableImageView;
import com.cyralia.onepulse.view.RewardBadgeView;

public class PulsesFeedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PulsesFeedAdapter.ViewHolder target;

  public PulsesFeedAdapter$ViewHolder_ViewBinding(PulsesFeedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mainContainer'", ViewGroup.class);
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loadingContainer, "field 'loadingContainer'", ViewGroup.class);
    // The three progress views are kept as plain View because the holder only animates their
    // alpha.
    target.progress1 = Utils.findRequiredView(source, R.id.progress1, "field 'progress1'");
    target.progress2 = Utils.findRequiredView(source, R.id.progress2, "field 'progress2'");
    target.progress3 = Utils.findRequiredView(source, R.id.progress3, "field 'progress3'");
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", CardView.class);
    target.pulseHeader = Utils.findRequiredViewAsType(source, R.id.pulseHeader, "field 'pulseHeader'", LinearLayout.class);
    target.brandName = Utils.findRequiredViewAsType(source, R.id.brandName, "field 'brandName'", TextView.class);
    target.brandLogo = Utils.findRequiredViewAsType(source, R.id.brandLogo, "field 'brandLogo'", ResizableImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rewardBadge = Utils.findRequiredViewAsType(source, R.id.rewardBadge, "field 'rewardBadge'", RewardBadgeView.class);
    target.imageContainer = Utils.findOptionalViewAsType(source, R.id.imageContainer, "field 'imageContainer'", FrameLayout.class);
    target.shadow = Utils.findOptionalViewAsType(source, R.id.shadow, "field 'shadow'", ImageView.class);
    // Resources are fetched once and shared by the three dimension lookups; getDimensionPixelSize
    // rounds each value to whole pixels.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.black = ContextCompat.getColor(context, R.color.black);
    target.white = ContextCompat.getColor(context, R.color.white);
    target.pulse_item_empty_image_size = res.getDimensionPixelSize(R.dimen.pulse_item_empty_image_size);
    target.pulse_item_image_size = res.getDimensionPixelSize(R.dimen.pulse_item_image_size);
    target.pulse_item_image_corner_compensation = res.getDimensionPixelSize(R.dimen.pulse_item_image_corner_compensation);
  }

  @Override
  public void unbind() {
    PulsesFeedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above instead of
    // touching stale views.
    this.target = null;

    target.mainContainer = null;
    target.loadingContainer = null;
    target.progress1 = null;
    target.progress2 = null;
    target.progress3 = null;
    target.cardView = null;
    target.pulseHeader = null;
    target.brandName = null;
    target.brandLogo = null;
    target.image = null;
    target.title = null;
    target.rewardBadge = null;
    target.imageContainer = null;
    target.shadow = null;
  }
}
