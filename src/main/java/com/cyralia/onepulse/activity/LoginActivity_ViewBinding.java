/*
 * Connects LoginActivity's password-toggle image and two text fields to its layout, and wires
 * three clicks to its Facebook, forgot-password and login methods. The clicked views are kept in
 * fields so that unbind can detach their listeners, after which every reference is cleared.
 */
package com.cyralia.onepulse.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Held only so that unbind can remove the listeners set on these views.
   */
  private View loginWithFacebookView;
  private View loginForgotPasswordView;
  private View loginLoginButtonView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below call back into it.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Bound as a plain View, since only a touch listener is attached to it.
    target.showPasswordImage = Utils.findRequiredView(source, R.id.login_show_password, "field 'showPasswordImage'");
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.login_email_edit, "field 'usernameEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.login_password_edit, "field 'passwordEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_with_facebook, "method 'loginFacebookUser'");
    loginWithFacebookView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has moved past the
    // first one, so a quick double tap runs the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginFacebookUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forgot_password, "method 'forgotPassword'");
    loginForgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.forgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_login_button, "method 'loginUser'");
    loginLoginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginUser();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showPasswordImage = null;
    target.usernameEdit = null;
    target.passwordEdit = null;

    // Listeners are removed before the view references are dropped, since each listener holds the
    // activity.
    loginWithFacebookView.setOnClickListener(null);
    loginWithFacebookView = null;
    loginForgotPasswordView.setOnClickListener(null);
    loginForgotPasswordView = null;
    loginLoginButtonView.setOnClickListener(null);
    loginLoginButtonView = null;
  }
}
