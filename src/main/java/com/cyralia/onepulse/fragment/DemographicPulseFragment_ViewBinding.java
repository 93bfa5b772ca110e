/*
 * Binds DemographicPulseFragment's fields on top of the base pulse binder, which runs first
 * through super. Required views throw if they are missing. imageContainer and shadow are optional
 * lookups that may leave null, which the fragment checks for. Two colours and one dimension are
 * resolved from the source view's context into plain int fields. unbind sets this class's view
 * fields to null and then hands off to the base unbind, leaving the resolved int values unchanged.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.ResizableImageView;
import com.cyralia.onepulse.view.RewardBadgeView;

public class DemographicPulseFragment_ViewBinding extends BasePulseFragment_ViewBinding {
  private DemographicPulseFragment target;

  public DemographicPulseFragment_ViewBinding(DemographicPulseFragment target, View source) {
    // The base binder fills the inherited fields before this class binds its own.
    super(target, source);

    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mainContainer'", ViewGroup.class);
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loadingContainer, "field 'loadingContainer'", ViewGroup.class);
    target.pulseHeader = Utils.findRequiredViewAsType(source, R.id.pulseHeader, "field 'pulseHeader'", LinearLayout.class);
    target.brandName = Utils.findRequiredViewAsType(source, R.id.brandName, "field 'brandName'", TextView.class);
    target.brandLogo = Utils.findRequiredViewAsType(source, R.id.brandLogo, "field 'brandLogo'", ResizableImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rewardBadge = Utils.findRequiredViewAsType(source, R.id.rewardBadge, "field 'rewardBadge'", RewardBadgeView.class);
    // Optional lookups leave the field null when the layout has no such view, instead of throwing.
    target.imageContainer = Utils.findOptionalViewAsType(source, R.id.imageContainer, "field 'imageContainer'", FrameLayout.class);
    target.shadow = Utils.findOptionalViewAsType(source, R.id.shadow, "field 'shadow'", ImageView.class);


    Context context = source.getContext();
    Resources res = context.getResources();
    // Colours are resolved once at bind time, so init only compares and assigns ints.
    target.black = ContextCompat.getColor(context, R.color.black);
    target.white = ContextCompat.getColor(context, R.color.white);
    // getDimensionPixelSize turns the dimension into a whole number of pixels, which is then used
    // as the top margin in init.
    target.pulse_item_image_corner_compensation = res.getDimensionPixelSize(R.dimen.pulse_item_image_corner_compensation);

  }

  @Override
  public void unbind() {
    DemographicPulseFragment target = this.target;
    // A second call throws, so each bind allows exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.loadingContainer = null;
    target.pulseHeader = null;
    target.brandName = null;
    target.brandLogo = null;
    target.image = null;
    target.title = null;
    target.rewardBadge = null;
    target.imageContainer = null;
    target.shadow = null;

    // The base unbind runs after this class's fields are set to null.
    super.unbind();
  }
}
