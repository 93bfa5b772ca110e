/*
 * Connects a BarChartViewHolder to its row layout. The parent constructor first loads the
 * animation durations. Each annotated field is then looked up by id in the row view and checked
 * for type, and the share button gets a click listener that forwards to onShareClicked. unbind
 * reverses this by clearing the fields and the listener, and it may run only once.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.results.BarChartView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BarChartViewHolder_ViewBinding extends ShareHolder_ViewBinding {
    /**
     * The holder being filled; unbind sets this to null so that a second unbind can be detected.
     */
    private BarChartViewHolder target;

    /**
     * Kept separately so unbind can still detach the click listener after the holder's shareBtn
     * field has been nulled.
     */
    private View viewShareBtn;

    public BarChartViewHolder_ViewBinding(final BarChartViewHolder target, View source) {
        super(target, source.getContext());

        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        // findRequiredView throws if the id is absent; the description string names the field and
        // the method in that error message.
        View view = Utils.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareClicked'");
        target.shareBtn = view;
        viewShareBtn = view;
        // The debouncing listener ignores a repeat tap that arrives before the first has been
        // handled, so a fast double tap reaches onShareClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClicked(p0);
            }
        });
        target.isShareChecked = Utils.findRequiredView(source, R.id.isChecked, "field 'isShareChecked'");
        target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", CircleImageView.class);
        target.question = Utils.findRequiredViewAsType(source, R.id.result_title, "field 'question'", TextView.class);
        target.answer = Utils.findRequiredViewAsType(source, R.id.result_description, "field 'answer'", TextView.class);
        target.barChartView = Utils.findRequiredViewAsType(source, R.id.bar_view, "field 'barChartView'", BarChartView.class);
    }

    @Override
    public void unbind() {
        BarChartViewHolder target = this.target;
        // A second unbind fails loudly here rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.shareBtn = null;
        target.isShareChecked = null;
        target.userImage = null;
        target.question = null;
        target.answer = null;
        target.barChartView = null;

        // Removing the listener drops the view's reference back to the holder through the
        // anonymous class.
        viewShareBtn.setOnClickListener(null);
        viewShareBtn = null;

        // The parent runs last and has nothing to release.
        super.unbind();
    }
}
