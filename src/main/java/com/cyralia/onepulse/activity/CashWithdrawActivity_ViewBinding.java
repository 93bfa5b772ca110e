/*
 * Binds CashWithdrawActivity for Butter Knife. The constructor looks up each required view under
 * the source view, which by default is the window's decor view, and wires the cancel and confirm
 * buttons to onCancelClick and onConfirmClick through debouncing click listeners. It also loads
 * the activity's color and string fields from resources. unbind clears the view fields and click
 * listeners, and a second call throws IllegalStateException.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class CashWithdrawActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CashWithdrawActivity target;

  /**
   * The button references are kept here so unbind can remove their listeners after the target's
   * fields are cleared.
   */
  private View cancelBtnView;
  private View confirmBtnView;

  public CashWithdrawActivity_ViewBinding(CashWithdrawActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CashWithdrawActivity_ViewBinding(final CashWithdrawActivity target, View source) {
    this.target = target;

    View view;
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subTitle, "field 'subtitle'", TextView.class);
    target.optionsContainer = Utils.findRequiredViewAsType(source, R.id.optionsContainer, "field 'optionsContainer'", LinearLayout.class);
    target.buttonsBar = Utils.findRequiredViewAsType(source, R.id.buttonsBar, "field 'buttonsBar'", LinearLayout.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    view = Utils.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onCancelClick'");
    target.cancelBtn = view;
    cancelBtnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmBtn, "field 'confirmBtn' and method 'onConfirmClick'");
    target.confirmBtn = view;
    confirmBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onConfirmClick();
      }
    });

    // Colors and strings come from the source view's context, so they are plain values that unbind
    // leaves in place.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.black = ContextCompat.getColor(context, R.color.black);
    target.gray = ContextCompat.getColor(context, R.color.gray94);
    target.pay_pal = res.getString(R.string.pay_pal);
    target.mobile_phone = res.getString(R.string.mobile_phone);
    target.header = res.getString(R.string.withdraw_hint);
    target.headerConnectHint = res.getString(R.string.withdraw_connect_accounts_hint);
    target.def_pay_pal_hint = res.getString(R.string.set_up_paypal_account);
    target.def_phone_hint = res.getString(R.string.verify_mobile_phone);
  }

  @Override
  public void unbind() {
    CashWithdrawActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.optionsContainer = null;
    target.buttonsBar = null;
    target.divider = null;
    target.cancelBtn = null;
    target.confirmBtn = null;

    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
  }
}
