/*
 * Binds an OptionTitleItemHolder's title text view from its row layout and clears it on unbind,
 * which fails if called twice.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ProfileInfoRecyclerAdapter$OptionTitleItemHolder_ViewBinding implements Unbinder {
  private ProfileInfoRecyclerAdapter.OptionTitleItemHolder target;

  public ProfileInfoRecyclerAdapter$OptionTitleItemHolder_ViewBinding(
      ProfileInfoRecyclerAdapter.OptionTitleItemHolder target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the layout has no view with this id.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileInfoRecyclerAdapter.OptionTitleItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
