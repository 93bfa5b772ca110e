/*
 * Fills GroupsFragment's default title from the groups string resource. The view-based constructor
 * uses only the view's context, and unbind has nothing to clear because no views are held.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.cyralia.onepulse.R;

public class GroupsFragment_ViewBinding implements Unbinder {
    @Deprecated
    public GroupsFragment_ViewBinding(GroupsFragment target, View source) {
        this(target, source.getContext());
    }

    public GroupsFragment_ViewBinding(GroupsFragment target, Context context) {
        Resources res = context.getResources();
        target.defTitle = res.getString(R.string.groups);
    }

    @Override
    public void unbind() {}
}
