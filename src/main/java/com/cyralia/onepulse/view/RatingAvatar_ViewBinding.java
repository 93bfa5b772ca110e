/*
 * Binds RatingAvatar's image and badge fields by view id, and clears them again on unbind.
 */
package com.cyralia.onepulse.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RatingAvatar_ViewBinding implements Unbinder {
  private RatingAvatar target;

  public RatingAvatar_ViewBinding(RatingAvatar target) {
    this(target, target);
  }

  public RatingAvatar_ViewBinding(RatingAvatar target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another type.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", CircleImageView.class);
    target.ratingBadge = Utils.findRequiredViewAsType(source, R.id.ratingBadge, "field 'ratingBadge'", BadgeView.class);
  }

  @Override
  public void unbind() {
    RatingAvatar target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.ratingBadge = null;
  }
}
