/*
 * Binds the reward fragment's eight views onto its fields: seven text views and one circular user
 * image. The base binding runs first on the same source view. unbind reverses this by clearing the
 * eight fields and then handing off to the base unbind, and it can succeed only once per binding.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PulseRewardFragment_ViewBinding extends BasePulseFragment_ViewBinding {
  private PulseRewardFragment target;

  public PulseRewardFragment_ViewBinding(PulseRewardFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is absent or the view
    // has another type, so a layout change fails at bind time instead of leaving a null field.
    target.reward_message = Utils.findRequiredViewAsType(source, R.id.reward_message, "field 'reward_message'", TextView.class);
    target.sum = Utils.findRequiredViewAsType(source, R.id.sum, "field 'sum'", TextView.class);
    target.sumCurrency = Utils.findRequiredViewAsType(source, R.id.sumCurrency, "field 'sumCurrency'", TextView.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.reward_user_image, "field 'userImage'", CircleImageView.class);
    target.usernameText = Utils.findRequiredViewAsType(source, R.id.reward_username, "field 'usernameText'", TextView.class);
    target.currencySymbol = Utils.findRequiredViewAsType(source, R.id.reward_currency_symbol, "field 'currencySymbol'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.reward_info, "field 'info'", TextView.class);
    target.cashAmount = Utils.findRequiredViewAsType(source, R.id.reward_cash_amount, "field 'cashAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    PulseRewardFragment target = this.target;
    // target is cleared before the fields, so any later unbind call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reward_message = null;
    target.sum = null;
    target.sumCurrency = null;
    target.userImage = null;
    target.usernameText = null;
    target.currencySymbol = null;
    target.info = null;
    target.cashAmount = null;

    super.unbind();
  }
}
