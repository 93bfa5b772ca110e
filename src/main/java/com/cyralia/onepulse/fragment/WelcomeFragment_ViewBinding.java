/*
 * Wires the welcome screen's register and sign-in views to openRegister and openSignIn through
 * debounced click listeners, binding no fields. The binding keeps both views so unbind can detach
 * their listeners, and unbind throws if called twice.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class WelcomeFragment_ViewBinding implements Unbinder {
  private WelcomeFragment target;

  private View registerView;

  private View signInView;

  public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.welcome_register, "method 'openRegister'");
    registerView = view;
    // A second tap that lands before the first has been handled is dropped, so a fast double tap
    // calls openRegister once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_sign_in, "method 'openSignIn'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSignIn();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener captures target, so detaching them ends the views' hold on the fragment.
    registerView.setOnClickListener(null);
    registerView = null;
    signInView.setOnClickListener(null);
    signInView = null;
  }
}
