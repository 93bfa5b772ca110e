/*
 * Binds and releases the three views of MobilePhoneFragment. The constructor looks up each view by
 * ID in the given root and stores it in the fragment's field, failing if a view is missing or has
 * the wrong type. unbind clears those fields and works only once.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class MobilePhoneFragment_ViewBinding implements Unbinder {
  private MobilePhoneFragment target;

  public MobilePhoneFragment_ViewBinding(MobilePhoneFragment target, View source) {
    this.target = target;

    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.countrySpinner, "field 'countrySpinner'", AppCompatSpinner.class);
    target.countryCodeInput = Utils.findRequiredViewAsType(source, R.id.countryCodeInput, "field 'countryCodeInput'", EditText.class);
    target.mobileNumberInput = Utils.findRequiredViewAsType(source, R.id.mobileNumberInput, "field 'mobileNumberInput'", EditText.class);
  }

  @Override
  public void unbind() {
    MobilePhoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the null check above.
    this.target = null;

    target.countrySpinner = null;
    target.countryCodeInput = null;
    target.mobileNumberInput = null;
  }
}
