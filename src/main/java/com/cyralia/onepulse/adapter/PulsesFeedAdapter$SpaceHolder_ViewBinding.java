/*
 * Fills the spacer holder's height field from the space_big dimension. There are no views to look
 * up, so unbind has nothing to clear, and the View constructor only forwards the view's context to
 * the Context constructor.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.cyralia.onepulse.R;

public class PulsesFeedAdapter$SpaceHolder_ViewBinding implements Unbinder {
  @Deprecated
  public PulsesFeedAdapter$SpaceHolder_ViewBinding(PulsesFeedAdapter.SpaceHolder target,
      View source) {
    this(target, source.getContext());
  }

  public PulsesFeedAdapter$SpaceHolder_ViewBinding(PulsesFeedAdapter.SpaceHolder target,
      Context context) {
    target.space_item_height = context.getResources().getDimensionPixelSize(R.dimen.space_big);
  }

  @Override
  public void unbind() {
  }
}
