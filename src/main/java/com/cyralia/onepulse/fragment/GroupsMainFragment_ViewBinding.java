/*
 * Binds the main groups fragment's refresh layout, list and progress bar, plus a margin dimension,
 * from the inflated view, and clears the three view references on unbind, which may run only once.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class GroupsMainFragment_ViewBinding implements Unbinder {

    private GroupsMainFragment target;

    @UiThread
    public GroupsMainFragment_ViewBinding(GroupsMainFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or has another view type, so a layout mismatch
        // fails at bind time.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srPulseFeed, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        // Read in whole pixels and used as the base of the refresh spinner's offset.
        target.progress_bar_height = source.getContext().getResources().getDimensionPixelSize(R.dimen.progress_bar_top_margin);
    }

    @CallSuper
    @Override
    public void unbind() {
        GroupsMainFragment target = this.target;
        // The target is nulled on the first unbind, so a repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Only the views are cleared; the int dimension keeps its value.
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.progressBar = null;
    }
}
