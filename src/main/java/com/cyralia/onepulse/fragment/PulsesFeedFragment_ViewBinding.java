/*
 * Binds the pulse feed fragment's recycler view, swipe-to-refresh layout, progress bar and empty
 * view, and stores the progress bar height in pixels. This binding has no base binding, so unbind
 * clears only these four view fields. It throws if called twice.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulsesFeedFragment_ViewBinding implements Unbinder {
  private PulsesFeedFragment target;

  public PulsesFeedFragment_ViewBinding(PulsesFeedFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srPulseFeed, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    // getDimensionPixelSize rounds the dimension to whole pixels. unbind leaves this int as it is.
    target.progress_bar_height = source.getContext().getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
  }

  @Override
  public void unbind() {
    PulsesFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;
    target.emptyView = null;
  }
}
