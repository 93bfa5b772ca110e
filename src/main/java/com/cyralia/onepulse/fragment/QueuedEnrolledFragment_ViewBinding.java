/*
 * Binds the queued-enrolled fragment's description after the base binding, and on unbind clears it
 * before calling the base unbind. A second unbind throws IllegalStateException.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

public class QueuedEnrolledFragment_ViewBinding extends BasePulseFragment_ViewBinding {
  private QueuedEnrolledFragment target;

  public QueuedEnrolledFragment_ViewBinding(QueuedEnrolledFragment target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time if the id is missing or the view is not a FontTextView.
    target.txtViewDescription = Utils.findRequiredViewAsType(source, R.id.txt_queued_enrolled_description, "field 'txtViewDescription'", FontTextView.class);
  }

  @Override
  public void unbind() {
    QueuedEnrolledFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtViewDescription = null;

    super.unbind();
  }
}
