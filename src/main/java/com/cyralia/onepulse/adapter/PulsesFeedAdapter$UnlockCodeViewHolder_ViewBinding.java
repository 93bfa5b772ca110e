/*
 * Attaches the unlock-code holder's input and content views, routes clicks on the scan button to
 * startScanReader, and reads the row's default height from resources. The clicked view is kept in
 * view7f090236 so unbind can detach its listener. unbind then drops the view references, and
 * calling it twice throws.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulsesFeedAdapter$UnlockCodeViewHolder_ViewBinding implements Unbinder {
  private PulsesFeedAdapter.UnlockCodeViewHolder target;

  private View view7f090236;

  public PulsesFeedAdapter$UnlockCodeViewHolder_ViewBinding(
      final PulsesFeedAdapter.UnlockCodeViewHolder target, View source) {
    this.target = target;

    View view;
    target.codeInput = Utils.findRequiredViewAsType(source, R.id.codeInput, "field 'codeInput'", EditText.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.scanCodeBtn, "method 'startScanReader'");
    view7f090236 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.startScanReader();
      }
    });
    // Unlike the view fields, defaultHeight is a plain int, and unbind leaves it set.
    target.defaultHeight = source.getContext().getResources().getDimensionPixelSize(R.dimen.unlock_item_height);
  }

  @Override
  public void unbind() {
    PulsesFeedAdapter.UnlockCodeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeInput = null;
    target.content = null;

    view7f090236.setOnClickListener(null);
    view7f090236 = null;
  }
}
