/*
 * Binds the header's image field and later clears it. The lookup throws if the id is missing or
 * the view is not an ImageView, and unbind throws if called twice.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseHeaderHolder_ViewBinding implements Unbinder {
  private PulseHeaderHolder target;

  public PulseHeaderHolder_ViewBinding(PulseHeaderHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.pulse_image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PulseHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
