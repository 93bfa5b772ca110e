/*
 * Fills VerificationView's five bound fields by looking each id up under a source view, and clears
 * them again on unbind. The single-argument constructor uses the view itself as the source, which
 * is the path taken when the view binds itself. The required-view helpers include each field name
 * in their error so a missing id can be traced.
 */
package com.cyralia.onepulse.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class VerificationView_ViewBinding implements Unbinder {
    private VerificationView target;

    public VerificationView_ViewBinding(VerificationView target) {
        this(target, target);
    }

    public VerificationView_ViewBinding(VerificationView target, View source) {
        this.target = target;

        target.verifyingField = Utils.findRequiredViewAsType(source, R.id.verifyingField, "field 'verifyingField'", TextView.class);
        target.verifiedViewContainer = Utils.findRequiredView(source, R.id.verifiedViewContainer, "field 'verifiedViewContainer'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.verifiedIcon = Utils.findRequiredViewAsType(source, R.id.verifiedIcon, "field 'verifiedIcon'", ImageView.class);
        target.verifiedState = Utils.findRequiredViewAsType(source, R.id.verifiedState, "field 'verifiedState'", TextView.class);
    }

    @Override
    public void unbind() {
        VerificationView target = this.target;
        // A second unbind on the same binding fails, because the target reference was cleared on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so any later unbind call hits
        // the check above.
        this.target = null;

        target.verifyingField = null;
        target.verifiedViewContainer = null;
        target.progressBar = null;
        target.verifiedIcon = null;
        target.verifiedState = null;
    }
}
