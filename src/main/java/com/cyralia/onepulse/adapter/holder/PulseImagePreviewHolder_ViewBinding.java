/*
 * Assigns the preview holder's answer image and selection view by id and clears them on unbind.
 * The image lookup checks its class, while the selection view may be any View, and unbind may run
 * only once.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseImagePreviewHolder_ViewBinding implements Unbinder {
  private PulseImagePreviewHolder target;

  public PulseImagePreviewHolder_ViewBinding(PulseImagePreviewHolder target, View source) {
    this.target = target;

    target.circleImageView = Utils.findRequiredViewAsType(source, R.id.answerImage, "field 'circleImageView'", ImageView.class);
    target.selectedView = Utils.findRequiredView(source, R.id.selectedView, "field 'selectedView'");
  }

  @Override
  public void unbind() {
    PulseImagePreviewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleImageView = null;
    target.selectedView = null;
  }
}
