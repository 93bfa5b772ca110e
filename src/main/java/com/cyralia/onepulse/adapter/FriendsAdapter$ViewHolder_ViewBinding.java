/*
 * Connects a friend row holder to its layout. It looks up the avatar and two text views into the
 * holder's fields, routes clicks on the row container to the holder's click method, and undoes
 * both on unbind.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendsAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private FriendsAdapter.ViewHolder target;

  private View itemContainerView;

  public FriendsAdapter$ViewHolder_ViewBinding(final FriendsAdapter.ViewHolder target, View source)
  {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.xpValue = Utils.findRequiredViewAsType(source, R.id.xpValue, "field 'xpValue'", TextView.class);
    // The container is kept in a field here rather than on the holder, so unbind can detach its
    // listener later.
    view = Utils.findRequiredView(source, R.id.itemContainer, "method 'onFriendClick'");
    itemContainerView = view;
    // The debouncing listener drops rapid repeat taps before they reach the holder.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onFriendClick(p0);
      }
    });
  }

  @Override
  public void unbind()
  {
    FriendsAdapter.ViewHolder target = this.target;
    // Unbinding twice fails fast, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.userName = null;
    target.xpValue = null;

    itemContainerView.setOnClickListener(null);
    itemContainerView = null;
  }
}
