/*
 * Connects a DateItemHolder to its header view by finding its date text, and unbind clears that
 * reference; each binding can be unbound once.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$DateItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.DateItemHolder target;

  public ActivityFeedAdapter$DateItemHolder_ViewBinding(ActivityFeedAdapter.DateItemHolder target,
      View source) {
    this.target = target;

    target.dateText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'dateText'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.DateItemHolder target = this.target;
    // The cleared target marks the binding as spent, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateText = null;
  }
}
