/*
 * Connects a PieChartViewHolder to its row layout. The parent constructor loads the animation
 * durations first. Each view is then found by id and type-checked, and the share button's clicks
 * are forwarded to onShareClicked. unbind clears every bound field and the listener, and it throws
 * if it is called a second time.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.results.PieChartView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PieChartViewHolder_ViewBinding extends ShareHolder_ViewBinding {
    /**
     * Set to null by unbind; a null value means the binding has already been cleared.
     */
    private PieChartViewHolder target;

    /**
     * A separate reference so the listener can still be removed after the holder's shareBtn field
     * is nulled.
     */
    private View viewShareBtn;

    public PieChartViewHolder_ViewBinding(final PieChartViewHolder target, View source) {
        super(target, source.getContext());

        this.target = target;

        View view;
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        // This throws with a message naming the field and method if shareBtn is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareClicked'");
        target.shareBtn = view;
        viewShareBtn = view;
        // The debouncing listener lets only the first of two rapid taps reach onShareClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClicked(p0);
            }
        });
        target.isShareChecked = Utils.findRequiredView(source, R.id.isChecked, "field 'isShareChecked'");
        target.pieChartView = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'pieChartView'", PieChartView.class);
        target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", CircleImageView.class);
        target.question = Utils.findRequiredViewAsType(source, R.id.result_title, "field 'question'", TextView.class);
        target.answer = Utils.findRequiredViewAsType(source, R.id.result_description, "field 'answer'", TextView.class);
    }

    @Override
    public void unbind() {
        PieChartViewHolder target = this.target;
        // A repeated unbind is reported as an error here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.shareBtn = null;
        target.isShareChecked = null;
        target.pieChartView = null;
        target.userImage = null;
        target.question = null;
        target.answer = null;

        // Detaching the listener drops the view's reference to the holder.
        viewShareBtn.setOnClickListener(null);
        viewShareBtn = null;

        super.unbind();
    }
}
