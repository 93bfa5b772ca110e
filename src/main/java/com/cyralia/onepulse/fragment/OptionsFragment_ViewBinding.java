/*
 * Binds OptionsFragment's list view to its layout and clears it again on unbind. The binding holds
 * the fragment until unbind, and unbind can run only once.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

/**
 * Binds the options list. Unbind clears the view reference.
 */
public class OptionsFragment_ViewBinding implements Unbinder {

    private OptionsFragment target;

    @UiThread
    public OptionsFragment_ViewBinding(OptionsFragment target, View source) {
        this.target = target;

        // A required lookup, so a layout without R.id.recyclerView throws here instead of leaving
        // the field null.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        OptionsFragment target = this.target;
        // The first call clears target, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clears the target before the field, so an unbind that fails part-way cannot be repeated
        // on a half-cleared binding.
        this.target = null;

        target.recyclerView = null;
    }
}
