/*
 * Resolves ArcView's three @BindColor fields from a context's color resources. ButterKnife.bind in
 * ArcView.init uses it, and unbind has nothing to release since only int fields are set.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.cyralia.onepulse.R;

public class ArcView_ViewBinding implements Unbinder {
  public ArcView_ViewBinding(ArcView target) {
    this(target, target.getContext());
  }

  @Deprecated
  public ArcView_ViewBinding(ArcView target, View source) {
    // Only the view's context is used; source serves just to obtain it.
    this(target, source.getContext());
  }

  public ArcView_ViewBinding(ArcView target, Context context) {
    target.shadowColor = ContextCompat.getColor(context, R.color.shadowColor);
    target.white = ContextCompat.getColor(context, R.color.white);
    target.dimGrey = ContextCompat.getColor(context, R.color.dimGrey);
  }

  @Override
  public void unbind() {
  }
}
