/*
 * Binds the leaderboard fragment's filter label, progress bar and list, and wires the filter
 * button to showFilterOptions; unbind clears the views and the click listener and may run only
 * once.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class LeaderBoardPulseFragment_ViewBinding implements Unbinder {

    private LeaderBoardPulseFragment target;

    /**
     * Kept so that unbind can remove its click listener.
     */
    private View filterBtn;

    @UiThread
    public LeaderBoardPulseFragment_ViewBinding(final LeaderBoardPulseFragment target, View source) {
        this.target = target;

        target.filterText = Utils.findRequiredViewAsType(source, R.id.filterText, "field 'filterText'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // Throws if the layout has no filter button, naming the method that needs it.
        View viewFilterBtn = Utils.findRequiredView(source, R.id.filterBtn, "method 'showFilterOptions'");
        filterBtn = viewFilterBtn;
        // The debouncing listener ignores clicks that follow one another too quickly, so a fast
        // double tap calls showFilterOptions only once.
        viewFilterBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showFilterOptions(clickedView);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        LeaderBoardPulseFragment target = this.target;
        // The target is nulled on the first unbind, so a repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.filterText = null;
        target.progressBar = null;
        target.recyclerView = null;

        // Removing the listener drops the callback that refers to the fragment.
        filterBtn.setOnClickListener(null);
        filterBtn = null;
    }
}
