/*
 * Fills LPInfoActivity's annotated views from its layout, and its size and text fields from
 * resources. On unbind it clears only the views.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LPInfoActivity_ViewBinding implements Unbinder {
  private LPInfoActivity target;

  public LPInfoActivity_ViewBinding(LPInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LPInfoActivity_ViewBinding(LPInfoActivity target, View source) {
    this.target = target;

    target.imageProgressBar = Utils.findRequiredViewAsType(source, R.id.imageProgressBar, "field 'imageProgressBar'", ProgressBar.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.currentInfo = Utils.findRequiredViewAsType(source, R.id.currentInfo, "field 'currentInfo'", TextView.class);
    target.nextInfo = Utils.findRequiredViewAsType(source, R.id.nextInfo, "field 'nextInfo'", TextView.class);
    // Resources come from the source view's context, so they follow that context's configuration,
    // such as locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Returned as whole pixels, since getDimensionPixelSize rounds the dimension.
    target.avatar_size = res.getDimensionPixelSize(R.dimen.lp_avatar_size);
    target.level = res.getString(R.string.level);
    target.xp = res.getString(R.string.xp);
  }

  @Override
  public void unbind() {
    LPInfoActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // avatar_size, level and xp stay set, because they hold values rather than views.
    target.imageProgressBar = null;
    target.profileImage = null;
    target.userName = null;
    target.currentInfo = null;
    target.nextInfo = null;
  }
}
