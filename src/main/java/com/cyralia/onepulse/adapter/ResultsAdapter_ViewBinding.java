/*
 * Fills ResultsAdapter's colour and pixel-size fields from a Context's resources. The View
 * constructor only passes on the view's Context, and unbind is empty because nothing is held.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.cyralia.onepulse.R;

public class ResultsAdapter_ViewBinding implements Unbinder {
  @Deprecated
  public ResultsAdapter_ViewBinding(ResultsAdapter target, View source) {
    this(target, source.getContext());
  }

  public ResultsAdapter_ViewBinding(ResultsAdapter target, Context context) {
    Resources res = context.getResources();
    target.errorColor = ContextCompat.getColor(context, R.color.border_grey);
    target.maxDiameter = res.getDimensionPixelSize(R.dimen.image_result_max_diameter);
    target.minDiameter = res.getDimensionPixelSize(R.dimen.image_result_min_diameter);
  }

  @Override
  public void unbind() {
  }
}
