/*
 * Connects a CashWithdrawItemHolder to its item view by looking up its details text and
 * RewardBadgeView, and unbind clears both so the holder drops the layout.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.RewardBadgeView;

public class ActivityFeedAdapter$CashWithdrawItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.CashWithdrawItemHolder target;

  public ActivityFeedAdapter$CashWithdrawItemHolder_ViewBinding(ActivityFeedAdapter.CashWithdrawItemHolder target,
      View source) {
    this.target = target;

    target.fundsDetails = Utils.findRequiredViewAsType(source, R.id.fundsDetails, "field 'fundsDetails'", TextView.class);
    // Throws IllegalStateException if the id is missing or the view found is not a
    // RewardBadgeView.
    target.currencyBadgeView = Utils.findRequiredViewAsType(source, R.id.currencyBadgeView, "field 'currencyBadgeView'", RewardBadgeView.class);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.CashWithdrawItemHolder target = this.target;
    // Unbinding twice throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fundsDetails = null;
    target.currencyBadgeView = null;
  }
}
