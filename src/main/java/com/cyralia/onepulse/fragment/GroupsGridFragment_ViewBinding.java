/*
 * Binds the grid fragment's recycler view and margin dimension from the inflated view, and clears
 * the view reference on unbind, which may run only once.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class GroupsGridFragment_ViewBinding implements Unbinder {

    private GroupsGridFragment target;

    @UiThread
    public GroupsGridFragment_ViewBinding(GroupsGridFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or if the view is of another type, so a
        // layout change fails at bind time.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // Converted to whole pixels for the current display density.
        target.itemsMargin = source.getContext().getResources().getDimensionPixelSize(R.dimen.big_margin);
    }

    @CallSuper
    @Override
    public void unbind() {
        GroupsGridFragment target = this.target;
        // The target is nulled on the first unbind, so a repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Only the view is cleared; itemsMargin is a primitive and keeps its value.
        target.recyclerView = null;
    }
}
