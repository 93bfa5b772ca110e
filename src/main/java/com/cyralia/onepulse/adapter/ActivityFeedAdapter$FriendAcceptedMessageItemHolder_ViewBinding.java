/*
 * Connects a FriendAcceptedMessageItemHolder to its item view: it finds the avatar and name views,
 * routes clicks on the card to the holder's open method and reads the purple color. unbind clears
 * the views and detaches the click listener, whose view this binding keeps in cardView for that
 * purpose.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$FriendAcceptedMessageItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.FriendAcceptedMessageItemHolder target;

  private View cardView;

  public ActivityFeedAdapter$FriendAcceptedMessageItemHolder_ViewBinding(final ActivityFeedAdapter.FriendAcceptedMessageItemHolder target,
      View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.friendName = Utils.findRequiredViewAsType(source, R.id.friendName, "field 'friendName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cardView, "method 'open'");
    cardView = view;
    // The debounced listener keeps rapid repeat taps from each calling open.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
    Context context = source.getContext();
    target.purple = ContextCompat.getColor(context, R.color.purple);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.FriendAcceptedMessageItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.friendName = null;

    // Removing the listener stops taps from reaching a holder that has been unbound.
    cardView.setOnClickListener(null);
    cardView = null;
  }
}
