/*
 * Attaches the share row's code button, code text and description text from the inflated root view
 * to the holder's fields. unbind nulls the three fields once and rejects any later call.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

public class InviteFriendsRecyclerAdapter$ShareItemHolder_ViewBinding implements Unbinder {
  private InviteFriendsRecyclerAdapter.ShareItemHolder target;

  public InviteFriendsRecyclerAdapter$ShareItemHolder_ViewBinding(
      InviteFriendsRecyclerAdapter.ShareItemHolder target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is missing or the
    // view's type does not match.
    target.btnShareCode = Utils.findRequiredViewAsType(source, R.id.btn_share_code, "field 'btnShareCode'", Button.class);
    target.txtShareCode = Utils.findRequiredViewAsType(source, R.id.txt_share_code, "field 'txtShareCode'", FontTextView.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'txtDescription'", FontTextView.class);
  }

  @Override
  public void unbind() {
    InviteFriendsRecyclerAdapter.ShareItemHolder target = this.target;
    // The target is read into a local first, so the fields can still be cleared after the stored
    // reference is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnShareCode = null;
    target.txtShareCode = null;
    target.txtDescription = null;
  }
}
