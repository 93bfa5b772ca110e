/*
 * Binds CodeConfirmationFragment's three view fields. The constructor looks each one up in the
 * inflated view and throws if it is missing or of the wrong type, and unbind sets them back to
 * null.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class CodeConfirmationFragment_ViewBinding implements Unbinder {
  private CodeConfirmationFragment target;

  public CodeConfirmationFragment_ViewBinding(CodeConfirmationFragment target, View source) {
    this.target = target;

    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.resendSMS = Utils.findRequiredViewAsType(source, R.id.resend_sms, "field 'resendSMS'", TextView.class);
    target.confirmationView = Utils.findRequiredViewAsType(source, R.id.confirmationView, "field 'confirmationView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CodeConfirmationFragment target = this.target;
    // A second unbind on the same binder throws, so each bind allows exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hint = null;
    target.resendSMS = null;
    target.confirmationView = null;
  }
}
