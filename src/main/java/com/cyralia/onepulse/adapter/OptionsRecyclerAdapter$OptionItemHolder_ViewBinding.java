/*
 * Binds the option row's title and selection icon from the root view and wires the row container's
 * click to the holder's select method. unbind clears the fields and detaches that listener.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class OptionsRecyclerAdapter$OptionItemHolder_ViewBinding implements Unbinder {
  private OptionsRecyclerAdapter.OptionItemHolder target;

  /**
   * The container is kept so that unbind can remove its click listener.
   */
  private View containerView;

  public OptionsRecyclerAdapter$OptionItemHolder_ViewBinding(
      final OptionsRecyclerAdapter.OptionItemHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.selectionIcon = Utils.findRequiredViewAsType(source, R.id.isSelected, "field 'selectionIcon'", ImageView.class);
    // Only the view is needed here, not a typed field; the string names the method the click is
    // routed to.
    containerView = Utils.findRequiredView(source, R.id.container, "method 'select'");
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // calls select only once.
    containerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.select(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    OptionsRecyclerAdapter.OptionItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.selectionIcon = null;

    // Detaching the listener drops its reference to the target holder before the view reference is
    // released.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
