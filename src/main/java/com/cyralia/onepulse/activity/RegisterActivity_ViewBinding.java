/*
 * Wires RegisterActivity's view fields, three click handlers and one color to the inflated layout,
 * and undoes that wiring on unbind. The constructor looks up each required view under a root view
 * and assigns it to the activity's fields. It then attaches debounced listeners that call back
 * into the activity, and keeps the clicked views in its own fields. unbind may run once, after
 * which the activity holds no bound view.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.cyralia.onepulse.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is how a second unbind call is detected.
   */
  private RegisterActivity target;

  /**
   * The three views that received a click listener, kept so unbind can detach it. terms_of_service
   * is also stored on the activity, while the other two are held only here.
   */
  private View view2131296895;

  private View view2131296786;

  private View view2131296788;

  /**
   * Uses the decor view as the root so the whole window hierarchy is searched. It must therefore
   * run after the activity's content view is set.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent under source or the view has the wrong type,
    // and the message names the field.
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.register_email_edit, "field 'emailEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.register_password_edit, "field 'passwordEdit'", EditText.class);
    target.usernameText = Utils.findRequiredViewAsType(source, R.id.register_username, "field 'usernameText'", TextView.class);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.emailInputLayout, "field 'emailInputLayout'", TextInputLayout.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.passwordInputLayout, "field 'passwordInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.terms_of_service, "field 'terms_of_service' and method 'termsOfService'");
    target.terms_of_service = view;
    view2131296895 = view;
    // The debounced listener ignores a click that arrives while an earlier click is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.termsOfService();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_register_button, "method 'registerUser'");
    view2131296786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_with_facebook, "method 'registerFacebookUser'");
    view2131296788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerFacebookUser();
      }
    });
    Context context = source.getContext();
    // Reads the color resource once, at bind time, into a plain int field.
    target.blue = ContextCompat.getColor(context, R.color.colorControlActivated);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails instead of touching fields
    // that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEdit = null;
    target.passwordEdit = null;
    target.usernameText = null;
    target.emailInputLayout = null;
    target.passwordInputLayout = null;
    target.terms_of_service = null;

    // Removing each listener drops that anonymous listener's captured reference to the activity.
    view2131296895.setOnClickListener(null);
    view2131296895 = null;
    view2131296786.setOnClickListener(null);
    view2131296786 = null;
    view2131296788.setOnClickListener(null);
    view2131296788 = null;
  }
}
