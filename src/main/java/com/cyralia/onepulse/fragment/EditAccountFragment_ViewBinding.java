/*
 * Connects EditAccountFragment's view fields to the views under a layout root and sends clicks on
 * eight buttons to setOption. The constructor looks up each required id in source and assigns it
 * to the target's field. It also keeps the eight clickable views in private fields so that unbind
 * can detach their listeners. unbind clears everything and can run only once.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.VerificationView;

public class EditAccountFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind; clearing it is how a second unbind is detected.
   */
  private EditAccountFragment target;

  /**
   * This field and the seven after it each hold one clickable view, so that unbind can remove its
   * listener.
   */
  private View view7f0901fb;

  private View view7f090187;

  private View view7f090166;

  private View view7f090158;

  private View view7f0900c3;

  private View view7f09027e;

  private View view7f090197;

  private View view7f090056;

  public EditAccountFragment_ViewBinding(final EditAccountFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or the view has the wrong type; the string names the
    // field in that error.
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.emailInput, "field 'emailInput'", EditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.passwordInput, "field 'passwordInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.pushNotificationsBtn, "field 'pushNotificationsBtn' and method 'setOption'");
    target.pushNotificationsBtn = view;
    view7f0901fb = view;
    // The debouncing listener filters out rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on so that setOption can branch on its id.
        target.setOption(clicked);
      }
    });
    target.pushSetting = Utils.findRequiredViewAsType(source, R.id.pushSetting, "field 'pushSetting'", TextView.class);
    view = Utils.findRequiredView(source, R.id.payPalAccountBtn, "field 'payPalAccountBtn' and method 'setOption'");
    target.payPalAccountBtn = view;
    view7f090187 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setOption(clicked);
      }
    });
    target.payPalEmailInput = Utils.findRequiredViewAsType(source, R.id.payPalEmailInput, "field 'payPalEmailInput'", EditText.class);
    target.payPalVerificationView = Utils.findRequiredViewAsType(source, R.id.payPalVerificationView, "field 'payPalVerificationView'", VerificationView.class);
    view = Utils.findRequiredView(source, R.id.mobilePhoneBtn, "field 'mobilePhoneBtn' and method 'setOption'");
    target.mobilePhoneBtn = view;
    view7f090166 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setOption(clicked);
      }
    });
    target.mobileVerificationView = Utils.findRequiredViewAsType(source, R.id.mobileVerificationView, "field 'mobileVerificationView'", VerificationView.class);
    view = Utils.findRequiredView(source, R.id.logoutBtn, "field 'logoutBtn' and method 'setOption'");
    target.logoutBtn = view;
    view7f090158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setOption(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteAccountBtn, "field 'deleteAccountBtn' and method 'setOption'");
    target.deleteAccountBtn = view;
    view7f0900c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setOption(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.termsBtn, "field 'termsBtn' and method 'setOption'");
    target.termsBtn = view;
    view7f09027e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setOption(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyPolicyBtn, "field 'privacyPolicyBtn' and method 'setOption'");
    target.privacyPolicyBtn = view;
    view7f090197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setOption(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.betaDebugBtn, "field 'betaDebugBtn' and method 'setOption'");
    target.betaDebugBtn = view;
    view7f090056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setOption(clicked);
      }
    });
    // The remaining views get no click listener here; apiUrlInput gets its editor listener from
    // the fragment.
    target.debugUrlBtn = Utils.findRequiredView(source, R.id.debugUrlBtn, "field 'debugUrlBtn'");
    target.apiUrlInput = Utils.findRequiredViewAsType(source, R.id.apiUrlInput, "field 'apiUrlInput'", EditText.class);
    target.payPalContainer = Utils.findRequiredView(source, R.id.payPalContainer, "field 'payPalContainer'");
    target.mobileContainer = Utils.findRequiredView(source, R.id.mobileContainer, "field 'mobileContainer'");
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
  }

  @Override
  public void unbind() {
    EditAccountFragment target = this.target;
    // A second call throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed views; the fragment's
    // callbacks check for these nulls.
    target.emailInput = null;
    target.passwordInput = null;
    target.pushNotificationsBtn = null;
    target.pushSetting = null;
    target.payPalAccountBtn = null;
    target.payPalEmailInput = null;
    target.payPalVerificationView = null;
    target.mobilePhoneBtn = null;
    target.mobileVerificationView = null;
    target.logoutBtn = null;
    target.deleteAccountBtn = null;
    target.termsBtn = null;
    target.privacyPolicyBtn = null;
    target.betaDebugBtn = null;
    target.debugUrlBtn = null;
    target.apiUrlInput = null;
    target.payPalContainer = null;
    target.mobileContainer = null;
    target.space = null;

    // Clearing the listeners stops the old views from calling setOption on the fragment.
    view7f0901fb.setOnClickListener(null);
    view7f0901fb = null;
    view7f090187.setOnClickListener(null);
    view7f090187 = null;
    view7f090166.setOnClickListener(null);
    view7f090166 = null;
    view7f090158.setOnClickListener(null);
    view7f090158 = null;
    view7f0900c3.setOnClickListener(null);
    view7f0900c3 = null;
    view7f09027e.setOnClickListener(null);
    view7f09027e = null;
    view7f090197.setOnClickListener(null);
    view7f090197 = null;
    view7f090056.setOnClickListener(null);
    view7f090056 = null;
  }
}
