/*
 * Binds the feed fragment's view fields and pixel dimensions from an inflated view, and clears the
 * views again on unbind. The constructor looks up each required view by id and type, then resolves
 * the two dimension resources to pixel sizes. unbind nulls the view references, so the fragment
 * holds none of them once its view is gone.
 */
package com.cyralia.onepulse.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivitiesFeedFragment_ViewBinding implements Unbinder {
  private ActivitiesFeedFragment target;

  public ActivitiesFeedFragment_ViewBinding(ActivitiesFeedFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout mismatch fails here at bind time instead of later through a null field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srActivityFeed, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.footerButton = Utils.findRequiredViewAsType(source, R.id.footerButton, "field 'footerButton'", RelativeLayout.class);
    target.sendMsgButton = Utils.findRequiredViewAsType(source, R.id.sendMsgButton, "field 'sendMsgButton'", Button.class);

    Resources res = source.getContext().getResources();
    // getDimensionPixelSize yields whole pixels, the unit that the swipe-refresh offset sums.
    target.tab_bar_height = res.getDimensionPixelSize(R.dimen.tab_bar_height);
    target.actionBarHeight = res.getDimensionPixelSize(R.dimen.actionBarHeight);
  }

  @Override
  public void unbind() {
    ActivitiesFeedFragment target = this.target;
    // A second unbind throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Only the views are cleared; the two int dimensions keep their values.
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;
    target.footerButton = null;
    target.sendMsgButton = null;
  }
}
