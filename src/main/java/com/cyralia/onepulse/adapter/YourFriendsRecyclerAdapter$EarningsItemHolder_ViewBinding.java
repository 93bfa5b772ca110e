/*
 * Connects an earnings row holder to its inflated views. The constructor looks up the amount text
 * view and wires a click on the item container to the holder's click handler. Unbind later
 * detaches both, and it may run only once per binding, since a second call throws.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class YourFriendsRecyclerAdapter$EarningsItemHolder_ViewBinding implements Unbinder {
  private YourFriendsRecyclerAdapter.EarningsItemHolder target;

  /**
   * Kept so that unbind can remove the click listener installed on the container view.
   */
  private View itemContainerView;

  public YourFriendsRecyclerAdapter$EarningsItemHolder_ViewBinding(final YourFriendsRecyclerAdapter.EarningsItemHolder target,
      View source) {
    this.target = target;

    target.earnings = Utils.findRequiredViewAsType(source, R.id.txt_amount_earned_total, "field 'earnings'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.itemContainer, "method 'onEarningsClick'");
    itemContainerView = view;
    // Each accepted click is forwarded to the holder. The debouncing base class filters out rapid
    // repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEarningsClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    YourFriendsRecyclerAdapter.EarningsItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.earnings = null;

    itemContainerView.setOnClickListener(null);
    itemContainerView = null;
  }
}
