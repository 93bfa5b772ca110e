/*
 * Links a TitleViewHolder to the title TextView inside its item view, and clears that link on
 * unbind. A second unbind throws IllegalStateException, because the first call nulls target.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class RatingAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private RatingAdapter.TitleViewHolder target;

  public RatingAdapter$TitleViewHolder_ViewBinding(RatingAdapter.TitleViewHolder target, View source) {
    this.target = target;

    // The view must exist with this id and be a TextView; the quoted field name appears in the
    // error raised otherwise.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    RatingAdapter.TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
