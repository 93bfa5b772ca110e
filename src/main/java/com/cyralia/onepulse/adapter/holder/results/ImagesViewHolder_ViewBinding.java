/*
 * Connects an ImagesViewHolder to its row layout. It looks up each view by id with a type check
 * and forwards share button clicks to onShareClicked. It also reads the two border widths from
 * dimension resources. unbind clears the view fields and the listener and may run only once; the
 * int border widths are left as they are.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ImagesViewHolder_ViewBinding extends ShareHolder_ViewBinding {
    /**
     * The holder being filled; it becomes null after unbind, which marks the binding as cleared.
     */
    private ImagesViewHolder target;

    /**
     * Kept so the click listener can be detached after target.shareBtn has been nulled.
     */
    private View viewShareBtn;

    public ImagesViewHolder_ViewBinding(final ImagesViewHolder target, View source) {
        super(target, source.getContext());

        this.target = target;

        View view;
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        // This throws if the layout has no shareBtn; the string names the field and the handler in
        // the error.
        view = Utils.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareClicked'");
        target.shareBtn = view;
        viewShareBtn = view;
        // Debouncing stops a fast double tap from running onShareClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClicked(p0);
            }
        });
        target.isShareChecked = Utils.findRequiredView(source, R.id.isChecked, "field 'isShareChecked'");
        target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", ImageView.class);
        target.question = Utils.findRequiredViewAsType(source, R.id.result_title, "field 'question'", TextView.class);
        target.answer = Utils.findRequiredViewAsType(source, R.id.result_description, "field 'answer'", TextView.class);
        target.gridLayout = Utils.findRequiredViewAsType(source, R.id.result_grid_layout, "field 'gridLayout'", GridLayout.class);

        // getDimensionPixelSize rounds each dimension to whole pixels, and it keeps a non-zero
        // size at one pixel or more, which is the unit setBorderWidth uses.
        Resources resources = source.getContext().getResources();
        target.maxBorder = resources.getDimensionPixelSize(R.dimen.result_image_max_border_width);
        target.normalBorder = resources.getDimensionPixelSize(R.dimen.result_image_normal_border_width);
    }

    @Override
    public void unbind() {
        ImagesViewHolder target = this.target;
        // Calling unbind twice throws instead of being ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.shareBtn = null;
        target.isShareChecked = null;
        target.userImage = null;
        target.question = null;
        target.answer = null;
        target.gridLayout = null;

        // Clearing the listener releases the anonymous class's reference to the holder.
        viewShareBtn.setOnClickListener(null);
        viewShareBtn = null;

        super.unbind();
    }
}
