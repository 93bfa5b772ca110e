/*
 * Connects a SliderViewHolder to its row layout. The parent constructor loads the animation
 * durations first. Each view is then found by id with a type check, and share button clicks are
 * forwarded to onShareClicked. unbind clears the fields and the listener, and a second call
 * throws.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SliderViewHolder_ViewBinding extends ShareHolder_ViewBinding {
    /**
     * Set to null by unbind so that a repeated unbind can be caught.
     */
    private SliderViewHolder target;
    
    /**
     * Kept so the listener can still be removed after target.shareBtn has been nulled.
     */
    private View viewShareBtn;

    public SliderViewHolder_ViewBinding(final SliderViewHolder target, View source) {
        super(target, source.getContext());

        this.target = target;

        View view;
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        // This throws with a message naming the field and method if shareBtn is missing.
        view = Utils.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareClicked'");
        target.shareBtn = view;
        viewShareBtn = view;
        // The debouncing listener drops a second rapid tap before it reaches onShareClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClicked(p0);
            }
        });
        target.isShareChecked = Utils.findRequiredView(source, R.id.isChecked, "field 'isShareChecked'");
        target.question = Utils.findRequiredViewAsType(source, R.id.result_slider_title, "field 'question'", TextView.class);
        target.answer = Utils.findRequiredViewAsType(source, R.id.result_slider_description, "field 'answer'", TextView.class);
        target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", CircleImageView.class);
    }

    @Override
    public void unbind() {
        SliderViewHolder target = this.target;
        // Fails if the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.shareBtn = null;
        target.isShareChecked = null;
        target.question = null;
        target.answer = null;
        target.userImage = null;

        // Removing the listener releases the view's hold on the holder.
        viewShareBtn.setOnClickListener(null);
        viewShareBtn = null;

        super.unbind();
    }
}
