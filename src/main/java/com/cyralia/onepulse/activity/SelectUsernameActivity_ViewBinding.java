/*
 * Binds SelectUsernameActivity's views and seven colors, and routes clicks on the create button to
 * createUsername. The constructor finds each view under a root with a type check and reads each
 * color resource into an int field at bind time. The button view is also held here so unbind can
 * remove its listener. unbind nulls the view fields, leaves the color ints as they are, and throws
 * if called a second time.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.cyralia.onepulse.R;

public class SelectUsernameActivity_ViewBinding implements Unbinder {
  private SelectUsernameActivity target;

  /**
   * The create button, kept so its listener can be cleared on unbind.
   */
  private View view2131296958;

  public SelectUsernameActivity_ViewBinding(SelectUsernameActivity target) {
    // Uses the decor view so the lookups cover the whole window, which means the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SelectUsernameActivity_ViewBinding(final SelectUsernameActivity target, View source) {
    this.target = target;

    View view;
    target.inputEmailLayout = Utils.findRequiredViewAsType(source, R.id.inputEmailLayout, "field 'inputEmailLayout'", TextInputLayout.class);
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.username_edit, "field 'usernameEdit'", EditText.class);
    target.unavailableTextWarning = Utils.findRequiredViewAsType(source, R.id.unavailableTextWarning, "field 'unavailableTextWarning'", TextView.class);
    target.inviteCodeEdit = Utils.findRequiredViewAsType(source, R.id.invite_code_edit, "field 'inviteCodeEdit'", EditText.class);
    // The create button is found once for both its field and its click handler. castView throws,
    // naming the field, if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.username_create, "field 'createButton' and method 'createUsername'");
    target.createButton = Utils.castView(view, R.id.username_create, "field 'createButton'", TextView.class);
    view2131296958 = view;
    // Debounced, so a click arriving while an earlier click is still being dispatched is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createUsername();
      }
    });
    target.inviteFriendTitle = Utils.findRequiredViewAsType(source, R.id.invite_friend_title, "field 'inviteFriendTitle'", TextView.class);
    target.inviteFriendSubtitle = Utils.findRequiredViewAsType(source, R.id.invite_friend_subtitle, "field 'inviteFriendSubtitle'", TextView.class);
    target.inputInviteCodeLayout = Utils.findRequiredViewAsType(source, R.id.inputInviteCodeLayout, "field 'inputInviteCodeLayout'", TextInputLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.username_progress, "field 'progressBar'", ProgressBar.class);
    target.okIcon = Utils.findRequiredView(source, R.id.okIcon, "field 'okIcon'");
    Context context = source.getContext();
    // Each color resolves to an int now, so the activity can apply it without another resource
    // lookup.
    target.create_btn_inactive = ContextCompat.getColor(context, R.color.create_btn_inactive);
    target.create_btn_text_inactive = ContextCompat.getColor(context, R.color.create_btn_text_inactive);
    target.green = ContextCompat.getColor(context, R.color.lawnGreen);
    target.aqua = ContextCompat.getColor(context, R.color.aquamarine);
    target.red = ContextCompat.getColor(context, R.color.tomato);
    target.blue = ContextCompat.getColor(context, R.color.colorControlActivated);
    target.white = ContextCompat.getColor(context, R.color.white);
  }

  @Override
  public void unbind() {
    SelectUsernameActivity target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmailLayout = null;
    target.usernameEdit = null;
    target.unavailableTextWarning = null;
    target.inviteCodeEdit = null;
    target.createButton = null;
    target.inviteFriendTitle = null;
    target.inviteFriendSubtitle = null;
    target.inputInviteCodeLayout = null;
    target.progressBar = null;
    target.okIcon = null;

    // Clearing the listener releases the reference that the anonymous listener holds to the
    // activity.
    view2131296958.setOnClickListener(null);
    view2131296958 = null;
  }
}
