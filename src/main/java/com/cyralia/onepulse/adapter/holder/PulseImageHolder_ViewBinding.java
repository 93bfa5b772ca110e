/*
 * Fills the image option holder's answer image, selection view and caption from the inflated row,
 * then nulls them on unbind. The selection view is looked up without a type check, while the other
 * two must match their declared classes. A second unbind throws.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseImageHolder_ViewBinding implements Unbinder {
  private PulseImageHolder target;

  public PulseImageHolder_ViewBinding(PulseImageHolder target, View source) {
    this.target = target;

    target.circleImageView = Utils.findRequiredViewAsType(source, R.id.answerImage, "field 'circleImageView'", ImageView.class);
    target.selectedView = Utils.findRequiredView(source, R.id.selectedView, "field 'selectedView'");
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    PulseImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleImageView = null;
    target.selectedView = null;
    target.text = null;
  }
}
