/*
 * Binds a QueueStatusItemHolder to its item view by finding its text and queue number views and
 * sending taps on the card to open through a debounced listener. The card reference is held only
 * so unbind can detach that listener after clearing the two text fields.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$QueueStatusItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.QueueStatusItemHolder target;

  private View cardView;

  public ActivityFeedAdapter$QueueStatusItemHolder_ViewBinding(final ActivityFeedAdapter.QueueStatusItemHolder target,
      View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.queueNumber = Utils.findRequiredViewAsType(source, R.id.queueNumber, "field 'queueNumber'", TextView.class);
    // The card is required even though the holder stores no field for it.
    view = Utils.findRequiredView(source, R.id.cardView, "method 'open'");
    cardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.QueueStatusItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.queueNumber = null;

    cardView.setOnClickListener(null);
    cardView = null;
  }
}
