/*
 * Binds GroupsActivity's toolbar and progress bar from its layout and clears both again on unbind.
 */
package com.cyralia.onepulse.activity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class GroupsActivity_ViewBinding implements Unbinder {
  private GroupsActivity target;

  public GroupsActivity_ViewBinding(GroupsActivity target) {
    // Searches the window's decor view, so the whole activity layout is covered.
    this(target, target.getWindow().getDecorView());
  }

  public GroupsActivity_ViewBinding(GroupsActivity target, View source) {
    this.target = target;

    // Throws if either view is missing or has another type, and names the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    GroupsActivity target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
  }
}
