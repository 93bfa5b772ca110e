/*
 * Binds a PulseSliderHolder. It finds the title, description, seek bar, range labels and popup
 * under a source view, and sends clicks on the minus and plus views to onMinusClicked and
 * onPlusClicked. It also loads the drag hint string from the source view's resources. unbind
 * clears the views, removes both click listeners and throws IllegalStateException if it is called
 * a second time.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.ThumbSeekBar;

public class PulseSliderHolder_ViewBinding implements Unbinder {
  private PulseSliderHolder target;

  /**
   * The minus and plus views are held only here, not in the holder, so unbind can remove their
   * listeners.
   */
  private View minusView;

  private View plusView;

  public PulseSliderHolder_ViewBinding(final PulseSliderHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.pulse_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.pulse_description, "field 'description'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.pulse_seek_bar, "field 'seekBar'", ThumbSeekBar.class);
    target.startValue = Utils.findRequiredViewAsType(source, R.id.pulse_slider_start_value, "field 'startValue'", TextView.class);
    target.endValue = Utils.findRequiredViewAsType(source, R.id.pulse_slider_end_value, "field 'endValue'", TextView.class);
    target.popupView = Utils.findRequiredViewAsType(source, R.id.pulse_seek_popup, "field 'popupView'", TextView.class);
    minusView = Utils.findRequiredView(source, R.id.pulse_slider_minus, "method 'onMinusClicked'");
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so one fast double tap moves the slider once.
    minusView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinusClicked();
      }
    });
    plusView = Utils.findRequiredView(source, R.id.pulse_slider_plus, "method 'onPlusClicked'");
    plusView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusClicked();
      }
    });

    // The hint is loaded from the source view's context, which gives the holder's dragTheSlider
    // field its text.
    target.dragTheSlider = source.getContext().getResources().getString(R.string.drag_the_slider);
  }

  @Override
  public void unbind() {
    PulseSliderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.seekBar = null;
    target.startValue = null;
    target.endValue = null;
    target.popupView = null;

    minusView.setOnClickListener(null);
    minusView = null;
    plusView.setOnClickListener(null);
    plusView = null;
  }
}
