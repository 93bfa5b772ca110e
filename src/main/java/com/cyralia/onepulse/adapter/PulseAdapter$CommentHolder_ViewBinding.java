/*
 * Binds the comment EditText and the root layout of a PulseAdapter.CommentHolder by id, failing on
 * a missing or mistyped view. unbind() clears both and works only once.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseAdapter$CommentHolder_ViewBinding implements Unbinder {
  private PulseAdapter.CommentHolder target;

  public PulseAdapter$CommentHolder_ViewBinding(PulseAdapter.CommentHolder target, View source) {
    this.target = target;

    target.commentInput = Utils.findRequiredViewAsType(source, R.id.commentInput, "field 'commentInput'", EditText.class);
    target.rootLayout = Utils.findRequiredView(source, R.id.pulse_item_layout, "field 'rootLayout'");
  }

  @Override
  public void unbind() {
    PulseAdapter.CommentHolder target = this.target;
    // target is set to null before the fields, so a repeated unbind() throws at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentInput = null;
    target.rootLayout = null;
  }
}
