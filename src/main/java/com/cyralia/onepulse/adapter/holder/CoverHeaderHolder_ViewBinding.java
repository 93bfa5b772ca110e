/*
 * Assigns the cover header's three view fields from the inflated layout and clears them on unbind.
 * Each lookup throws if its id is missing, and the image and badge lookups also check the view's
 * class.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.RewardBadgeView;

public class CoverHeaderHolder_ViewBinding implements Unbinder {
  private CoverHeaderHolder target;

  public CoverHeaderHolder_ViewBinding(CoverHeaderHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.pulse_image, "field 'imageView'", ImageView.class);
    target.badgeView = Utils.findRequiredViewAsType(source, R.id.pulse_header_badge, "field 'badgeView'", RewardBadgeView.class);
  }

  @Override
  public void unbind() {
    CoverHeaderHolder target = this.target;
    // A binding can be cleared only once; calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.imageView = null;
    target.badgeView = null;
  }
}
