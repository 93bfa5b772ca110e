/*
 * Connects an OptionSubItemHolder to its row layout: the constructor looks up the two text views
 * and the container and routes a container click to openOption, while unbind reverses all of it
 * and may run only once.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ProfileInfoRecyclerAdapter$OptionSubItemHolder_ViewBinding implements Unbinder {
  private ProfileInfoRecyclerAdapter.OptionSubItemHolder target;

  /**
   * Kept apart from the holder's container field so unbind can still detach the listener after
   * that field is cleared.
   */
  private View view2131296429;

  public ProfileInfoRecyclerAdapter$OptionSubItemHolder_ViewBinding(final ProfileInfoRecyclerAdapter.OptionSubItemHolder target,
      View source) {
    this.target = target;

    View view;
    target.option = Utils.findRequiredViewAsType(source, R.id.option, "field 'option'", TextView.class);
    target.selectedOption = Utils.findRequiredViewAsType(source, R.id.selectedOption, "field 'selectedOption'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'openOption'");
    target.container = view;
    view2131296429 = view;
    // Repeated taps arriving too close together are dropped, so one tap opens the option once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOption();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileInfoRecyclerAdapter.OptionSubItemHolder target = this.target;
    // A second call fails here because the first already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.option = null;
    target.selectedOption = null;
    target.container = null;

    view2131296429.setOnClickListener(null);
    view2131296429 = null;
  }
}
