/*
 * Binds a JoinCommunityMessageItemHolder to its item view by finding its logo image and group name
 * text; unbind clears both, and a second unbind throws.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$JoinCommunityMessageItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.JoinCommunityMessageItemHolder target;

  public ActivityFeedAdapter$JoinCommunityMessageItemHolder_ViewBinding(ActivityFeedAdapter.JoinCommunityMessageItemHolder target,
      View source) {
    this.target = target;

    // Throws IllegalStateException naming the field when the id is absent or the view is not an
    // ImageView.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.groupName, "field 'groupName'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.JoinCommunityMessageItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.groupName = null;
  }
}
