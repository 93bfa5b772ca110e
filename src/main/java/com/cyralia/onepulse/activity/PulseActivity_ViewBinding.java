package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.stackview.StackViewPager;

/**
 * Assigns PulseActivity's view fields from its view tree and sets a debounced click listener on
 * the leave view that calls leaveClick. It also reads the title's top margin in pixels. unbind
 * nulls every bound field and removes the listener, and a second call throws.
 */
public class PulseActivity_ViewBinding implements Unbinder {
  private PulseActivity target;

  /**
   * Kept apart from target.leaveView so unbind can still reach the view to remove its listener
   * after the target's fields are nulled.
   */
  private View leaveClickView;

  public PulseActivity_ViewBinding(PulseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PulseActivity_ViewBinding(final PulseActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pulse_stack_view, "field 'mViewPager'", StackViewPager.class);
    target.nextView = Utils.findRequiredViewAsType(source, R.id.pulse_next, "field 'nextView'", TextView.class);
    target.pulse_start = Utils.findRequiredView(source, R.id.pulse_start, "field 'pulse_start'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.pulse_title, "field 'titleView'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.pulse_leave, "field 'leaveView' and method 'leaveClick'");
    target.leaveView = view;
    leaveClickView = view;
    // The debouncing listener drops a click that arrives before the previous one's debounce
    // resets, so a quick double tap calls leaveClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.leaveClick();
      }
    });
    target.bottomLayout = Utils.findRequiredView(source, R.id.pulse_bottom_layout, "field 'bottomLayout'");
    target.errorCard = Utils.findRequiredView(source, R.id.pulse_error_card, "field 'errorCard'");
    target.nextLayout = Utils.findRequiredView(source, R.id.pulse_next_layout, "field 'nextLayout'");
    target.resultsArrow = Utils.findRequiredView(source, R.id.pulse_see_result_arrow, "field 'resultsArrow'");
    target.leaveText = Utils.findRequiredViewAsType(source, R.id.pulse_leave_text, "field 'leaveText'", TextView.class);
    target.leave_arrow = Utils.findRequiredView(source, R.id.leave_arrow, "field 'leave_arrow'");

    Context context = source.getContext();
    Resources resources = context.getResources();
    // getDimensionPixelSize converts the dimension to whole pixels for the current display
    // density.
    target.pulseMarginTop = resources.getDimensionPixelSize(R.dimen.pulse_title_margin_top);
  }

  @Override
  public void unbind() {
    PulseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.nextView = null;
    target.pulse_start = null;
    target.titleView = null;
    target.leaveView = null;
    target.bottomLayout = null;
    target.errorCard = null;
    target.nextLayout = null;
    target.resultsArrow = null;
    target.leaveText = null;
    target.leave_arrow = null;

    // The anonymous listener holds the final target, so removing it stops the view from keeping
    // the activity referenced.
    leaveClickView.setOnClickListener(null);
    leaveClickView = null;
  }
}
