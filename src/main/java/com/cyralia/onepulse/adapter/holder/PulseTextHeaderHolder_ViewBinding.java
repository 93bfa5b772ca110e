/*
 * Sets a PulseTextHeaderHolder's title and description to the matching views under a source view,
 * and each lookup fails at once if the view is missing or has the wrong type. unbind nulls both
 * fields and throws IllegalStateException if it is called again.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseTextHeaderHolder_ViewBinding implements Unbinder {
  private PulseTextHeaderHolder target;

  public PulseTextHeaderHolder_ViewBinding(PulseTextHeaderHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.pulse_vote_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.pulse_vote_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    PulseTextHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
  }
}
