/*
 * Connects an ActivitiesFeedViewPagerFragment to its inflated layout. The constructor looks up the
 * two title views and the pager and stores them in the fragment's fields, makes each title a click
 * target for its page, and resolves four colours from the layout's context. unbind undoes these
 * steps in reverse and may run only once per binding. The binding keeps its own references to the
 * two title views so it can remove their listeners after the fragment's fields are cleared.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.LockableViewPager;

/**
 * Binds the two page titles and the pager, wires the titles to showFirstPage/showSecondPage and
 * resolves the four title colours. Unbind clears the views and listeners.
 */
public class ActivitiesFeedViewPagerFragment_ViewBinding implements Unbinder {

    private ActivitiesFeedViewPagerFragment target;

    /**
     * Held separately from target.firstPage because unbind nulls that field before removing this
     * view's listener.
     */
    private View firstPageTitle;

    private View secondPageTitle;

    @UiThread
    public ActivitiesFeedViewPagerFragment_ViewBinding(final ActivitiesFeedViewPagerFragment target, View source) {
        this.target = target;

        View view;
        // Throws with this description if the layout has no such view, so a missing id fails at
        // bind time instead of at first use.
        view = Utils.findRequiredView(source, R.id.firstPageTitle, "field 'firstPage' and method 'showFirstPage'");
        target.firstPage = Utils.castView(view, R.id.firstPageTitle, "field 'firstPage'", TextView.class);
        firstPageTitle = view;
        // The debouncing listener drops extra clicks that arrive before the first one has been
        // handled, so a fast double tap calls showFirstPage once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showFirstPage();
            }
        });
        view = Utils.findRequiredView(source, R.id.secondPageTitle, "field 'secondPage' and method 'showSecondPage'");
        target.secondPage = Utils.castView(view, R.id.secondPageTitle, "field 'secondPage'", TextView.class);
        secondPageTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showSecondPage();
            }
        });
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", LockableViewPager.class);

        // Colours are resolved once, against the layout's context, so the fragment reads plain
        // ints instead of resource ids.
        Context context = source.getContext();
        target.white = ContextCompat.getColor(context, R.color.white);
        target.black = ContextCompat.getColor(context, R.color.black);
        target.grey = ContextCompat.getColor(context, R.color.empty_grey);
        target.transparent = ContextCompat.getColor(context, android.R.color.transparent);
    }

    @CallSuper
    @Override
    public void unbind() {
        ActivitiesFeedViewPagerFragment target = this.target;
        // A second unbind throws, because the fields it would clear are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.firstPage = null;
        target.secondPage = null;
        target.viewPager = null;

        // Removing the listeners stops the anonymous listeners, which hold target, from keeping
        // the fragment alive through the views.
        firstPageTitle.setOnClickListener(null);
        firstPageTitle = null;
        secondPageTitle.setOnClickListener(null);
        secondPageTitle = null;
    }
}
