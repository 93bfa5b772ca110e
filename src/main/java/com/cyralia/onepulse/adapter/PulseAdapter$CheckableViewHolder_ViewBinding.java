/*
 * Binds the three views a PulseAdapter.CheckableViewHolder uses, looking each up by id in the
 * source view and failing if one is missing or has the wrong type. unbind() nulls them again and
 * may run only once per binding.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseAdapter$CheckableViewHolder_ViewBinding implements Unbinder {
  private PulseAdapter.CheckableViewHolder target;

  public PulseAdapter$CheckableViewHolder_ViewBinding(PulseAdapter.CheckableViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.pulse_item_text, "field 'textView'", TextView.class);
    target.checkShownImage = Utils.findRequiredViewAsType(source, R.id.pulse_item_check, "field 'checkShownImage'", ImageView.class);
    target.rootLayout = Utils.findRequiredView(source, R.id.pulse_item_layout, "field 'rootLayout'");
  }

  @Override
  public void unbind() {
    PulseAdapter.CheckableViewHolder target = this.target;
    // Clearing target first makes a second unbind() throw here instead of silently nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.checkShownImage = null;
    target.rootLayout = null;
  }
}
