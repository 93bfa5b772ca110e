/*
 * Binds a FriendInviteMessageReceivedItemHolder to its item view: avatar and name are looked up,
 * the confirm button is both stored on the holder and wired to its confirm method, and purple is
 * read from resources. unbind clears all three view fields and removes the button's listener.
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

public class ActivityFeedAdapter$FriendInviteMessageReceivedItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.FriendInviteMessageReceivedItemHolder target;

  private View confirmBtn;

  public ActivityFeedAdapter$FriendInviteMessageReceivedItemHolder_ViewBinding(final ActivityFeedAdapter.FriendInviteMessageReceivedItemHolder target,
      View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.friendName = Utils.findRequiredViewAsType(source, R.id.friendName, "field 'friendName'", TextView.class);
    // One lookup serves both the confirm field and the click binding, so the error text names both
    // if the id is missing.
    view = Utils.findRequiredView(source, R.id.confirmBtn, "field 'confirm' and method 'confirm'");
    target.confirm = view;
    confirmBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Taps pass through a debounced listener before reaching confirm.
        target.confirm();
      }
    });
    Context context = source.getContext();
    target.purple = ContextCompat.getColor(context, R.color.purple);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.FriendInviteMessageReceivedItemHolder target = this.target;
    // Unbinding twice throws before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.friendName = null;
    target.confirm = null;

    confirmBtn.setOnClickListener(null);
    confirmBtn = null;
  }
}
