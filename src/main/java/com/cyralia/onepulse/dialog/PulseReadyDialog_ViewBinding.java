/*
 * Binds PulseReadyDialog to its layout through ButterKnife. The constructor looks up the title and
 * image views and routes taps on the cancel and start views to onCancelClicked and onStartClicked.
 * Each lookup is required, so a layout missing one of these ids throws at bind time. unbind clears
 * every reference the constructor set and works only once.
 */
package com.cyralia.onepulse.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseReadyDialog_ViewBinding implements Unbinder {
  private PulseReadyDialog target;

  /**
   * Kept so unbind can remove the click listener from the cancel view.
   */
  private View view7f090206;

  /**
   * Kept so unbind can remove the click listener from the start view.
   */
  private View view7f090209;

  public PulseReadyDialog_ViewBinding(PulseReadyDialog target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.ready_title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.ready_image, "field 'image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ready_cancel, "method 'onCancelClicked'");
    view7f090206 = view;
    // The debouncing listener lets rapid repeated taps through as a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ready_start, "method 'onStartClicked'");
    view7f090209 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PulseReadyDialog target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;

    // Removing the listeners leaves the views holding no reference to the dialog.
    view7f090206.setOnClickListener(null);
    view7f090206 = null;
    view7f090209.setOnClickListener(null);
    view7f090209 = null;
  }
}
