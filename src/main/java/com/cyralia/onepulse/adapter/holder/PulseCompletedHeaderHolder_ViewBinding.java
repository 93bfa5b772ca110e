/*
 * Looks up the completion header's three text views by id when the holder is bound, and nulls them
 * on unbind. Each lookup throws with the field name if the view is absent or is not a TextView. A
 * second unbind throws because the target is cleared first.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseCompletedHeaderHolder_ViewBinding implements Unbinder {
  private PulseCompletedHeaderHolder target;

  public PulseCompletedHeaderHolder_ViewBinding(PulseCompletedHeaderHolder target, View source) {
    this.target = target;

    target.completedText = Utils.findRequiredViewAsType(source, R.id.completed_percentage, "field 'completedText'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.completed_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.completed_subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PulseCompletedHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.completedText = null;
    target.title = null;
    target.subtitle = null;
  }
}
