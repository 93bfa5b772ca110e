/*
 * Binds the wait fragment's rank text and four panels after the base binding runs: the waiting
 * layout plus the enrolled, timed-out and completed panels. unbind clears these five fields, calls
 * the base unbind and throws on a second call.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseWaitFragment_ViewBinding extends BasePulseFragment_ViewBinding {
  private PulseWaitFragment target;

  public PulseWaitFragment_ViewBinding(PulseWaitFragment target, View source) {
    super(target, source);

    this.target = target;

    target.rankText = Utils.findRequiredViewAsType(source, R.id.pulse_wait_rank, "field 'rankText'", TextView.class);
    // The panels are bound as plain View with no type check; findRequiredView still throws
    // IllegalStateException when an id is absent.
    target.pulseWaitLayout = Utils.findRequiredView(source, R.id.pulse_wait_layout, "field 'pulseWaitLayout'");
    target.queuedEnrolled = Utils.findRequiredView(source, R.id.queued_enrolled, "field 'queuedEnrolled'");
    target.queuedTimedOut = Utils.findRequiredView(source, R.id.queued_timed_out, "field 'queuedTimedOut'");
    target.queuedCompleted = Utils.findRequiredView(source, R.id.queued_completed, "field 'queuedCompleted'");
  }

  @Override
  public void unbind() {
    PulseWaitFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankText = null;
    target.pulseWaitLayout = null;
    target.queuedEnrolled = null;
    target.queuedTimedOut = null;
    target.queuedCompleted = null;

    super.unbind();
  }
}
