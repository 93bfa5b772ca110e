/*
 * Attaches a system pulse holder's views. The text view is required, while the reward badge may be
 * missing from the layout and then stays null, which is why the holder null-checks it before use.
 * unbind clears both references and drops the target, so a second call throws.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.RewardBadgeView;

public class PulsesFeedAdapter$SystemPulseViewHolder_ViewBinding implements Unbinder {
  private PulsesFeedAdapter.SystemPulseViewHolder target;

  public PulsesFeedAdapter$SystemPulseViewHolder_ViewBinding(
      PulsesFeedAdapter.SystemPulseViewHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.textView, "field 'content'", TextView.class);
    target.rewardBadge = Utils.findOptionalViewAsType(source, R.id.rewardBadge, "field 'rewardBadge'", RewardBadgeView.class);
  }

  @Override
  public void unbind() {
    PulsesFeedAdapter.SystemPulseViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.rewardBadge = null;
  }
}
