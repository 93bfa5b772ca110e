/*
 * Assigns the activity's toolbar and progress bar from its view tree, by default the window's
 * decor view, and throws if either id is missing or has the wrong type. unbind nulls both fields
 * and throws if called a second time.
 */
package com.cyralia.onepulse.activity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ProfileInformationActivity_ViewBinding implements Unbinder {
  private ProfileInformationActivity target;

  public ProfileInformationActivity_ViewBinding(ProfileInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileInformationActivity_ViewBinding(ProfileInformationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ProfileInformationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
  }
}
