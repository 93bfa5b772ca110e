/*
 * Looks up the friend row's avatar, name and amount views inside the given root view and stores
 * them on the holder's fields. unbind later clears the same fields.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class InviteFriendsRecyclerAdapter$FriendViewHolder_ViewBinding implements Unbinder {
  private InviteFriendsRecyclerAdapter.FriendViewHolder target;

  public InviteFriendsRecyclerAdapter$FriendViewHolder_ViewBinding(
      InviteFriendsRecyclerAdapter.FriendViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has another type. The quoted field name
    // is used in that error message.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", FontTextView.class);
    target.txtAmount = Utils.findRequiredViewAsType(source, R.id.txt_amount, "field 'txtAmount'", FontTextView.class);
  }

  @Override
  public void unbind() {
    InviteFriendsRecyclerAdapter.FriendViewHolder target = this.target;
    // A second unbind fails here, because the first call already nulled the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.userName = null;
    target.txtAmount = null;
  }
}
