/*
 * Connects a GroupDetailFragment to its inflated layout. It fills the seven view fields, sends
 * clicks on the action, scan-code and enter-code buttons to the fragment's handler methods, and
 * reads the top padding dimension. The three clicked views are kept so unbind can remove their
 * listeners after clearing the fragment's fields. unbind works once; a second call throws.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class GroupDetailFragment_ViewBinding implements Unbinder {
    private GroupDetailFragment target;

    private View actionBtnView;
    private View scanCodeBtnView;
    private View enterCodeBtnView;

    public GroupDetailFragment_ViewBinding(final GroupDetailFragment target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.additionalBadge = Utils.findRequiredViewAsType(source, R.id.additionalBadge, "field 'additionalBadge'", ImageView.class);
        target.groupDescription = Utils.findRequiredViewAsType(source, R.id.groupDescription, "field 'groupDescription'", TextView.class);
        // actionBtn is both a field and a click target, so it is found once as a plain View, then
        // cast, and that same view gets the listener.
        View view = Utils.findRequiredView(source, R.id.actionBtn, "field 'actionBtn' and method 'onActionBtnClicked'");
        target.actionBtn = Utils.castView(view, R.id.actionBtn, "field 'actionBtn'", TextView.class);
        actionBtnView = view;
        // The debouncing listener filters rapid repeated clicks, so a double tap does not send two
        // join or leave requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onActionBtnClicked(clicked);
            }
        });
        target.codeInput = Utils.findRequiredViewAsType(source, R.id.codeInput, "field 'codeInput'", EditText.class);
        target.privateGroupExtra = Utils.findRequiredViewAsType(source, R.id.privateGroupExtra, "field 'privateGroupExtra'", ViewGroup.class);
        // scanCodeBtn and enterCodeBtn have no fields; they are looked up only to attach
        // listeners, and a missing id throws.
        view = Utils.findRequiredView(source, R.id.scanCodeBtn, "method 'inviteCodeClicked'");
        scanCodeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.inviteCodeClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.enterCodeBtn, "method 'enterCodeClicked'");
        enterCodeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.enterCodeClicked(clicked);
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();

        // Returned as whole pixels, so onCreateView can pass the value straight to setPadding.
        target.topPadding = res.getDimensionPixelSize(R.dimen.progress_bar_top_margin);
    }

    @Override
    public void unbind() {
        GroupDetailFragment target = this.target;
        // Clearing target first makes a repeated unbind throw instead of touching the released
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.progressBar = null;
        target.additionalBadge = null;
        target.groupDescription = null;
        target.actionBtn = null;
        target.codeInput = null;
        target.privateGroupExtra = null;

        // Listeners are removed so the released views keep no reference to the fragment through
        // these handlers.
        actionBtnView.setOnClickListener(null);
        actionBtnView = null;
        scanCodeBtnView.setOnClickListener(null);
        scanCodeBtnView = null;
        enterCodeBtnView.setOnClickListener(null);
        enterCodeBtnView = null;
    }
}
