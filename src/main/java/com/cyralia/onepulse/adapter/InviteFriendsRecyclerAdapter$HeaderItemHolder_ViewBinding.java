/*
 * Finds the invite header's total-earned text view in the root view and assigns it to the holder,
 * and clears it again on unbind.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

public class InviteFriendsRecyclerAdapter$HeaderItemHolder_ViewBinding implements Unbinder {
  private InviteFriendsRecyclerAdapter.HeaderItemHolder target;

  public InviteFriendsRecyclerAdapter$HeaderItemHolder_ViewBinding(
      InviteFriendsRecyclerAdapter.HeaderItemHolder target, View source) {
    this.target = target;

    // The lookup throws if the layout lacks this id or holds a different view type.
    target.txtAmountEarnedTotal = Utils.findRequiredViewAsType(source, R.id.txt_amount_earned_total, "field 'txtAmountEarnedTotal'", FontTextView.class);
  }

  @Override
  public void unbind() {
    InviteFriendsRecyclerAdapter.HeaderItemHolder target = this.target;
    // unbind may run only once; afterwards the stored target is null and this check throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtAmountEarnedTotal = null;
  }
}
