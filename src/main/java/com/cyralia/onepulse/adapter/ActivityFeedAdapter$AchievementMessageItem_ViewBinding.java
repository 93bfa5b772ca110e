/*
 * Connects an AchievementMessageItem to its inflated item view: the constructor fills the holder's
 * three text fields and its award details string from the view and its resources, and unbind later
 * clears the view fields.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$AchievementMessageItem_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.AchievementMessageItem target;

  public ActivityFeedAdapter$AchievementMessageItem_ViewBinding(ActivityFeedAdapter.AchievementMessageItem target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the view has no such id.
    target.reward = Utils.findRequiredViewAsType(source, R.id.reward, "field 'reward'", TextView.class);
    target.currency = Utils.findRequiredViewAsType(source, R.id.currency, "field 'currency'", TextView.class);
    target.levelDetails = Utils.findRequiredViewAsType(source, R.id.levelDetails, "field 'levelDetails'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.award_details_text = res.getString(R.string.award_details_text);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.AchievementMessageItem target = this.target;
    // A second unbind throws; award_details_text is not cleared since it holds no view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reward = null;
    target.currency = null;
    target.levelDetails = null;
  }
}
