/*
 * Fills a friend row holder's avatar and name fields from the inflated row, and nulls them again
 * on unbind. Each lookup fails fast if its id is absent or the view has the wrong type.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class YourFriendsRecyclerAdapter$FriendViewHolder_ViewBinding implements Unbinder {
  private YourFriendsRecyclerAdapter.FriendViewHolder target;

  public YourFriendsRecyclerAdapter$FriendViewHolder_ViewBinding(YourFriendsRecyclerAdapter.FriendViewHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
  }

  @Override
  public void unbind() {
    YourFriendsRecyclerAdapter.FriendViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes a second unbind throw instead of silently
    // passing.
    this.target = null;

    target.image = null;
    target.userName = null;
  }
}
