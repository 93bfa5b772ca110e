/*
 * Assigns the draggable row's text view from the inflated layout, throwing if the id is missing or
 * the view is not a TextView. It clears the field on unbind, which may run only once per binding.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class DraggableViewHolder_ViewBinding implements Unbinder {
  private DraggableViewHolder target;

  public DraggableViewHolder_ViewBinding(DraggableViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.pulse_list_item, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    DraggableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
