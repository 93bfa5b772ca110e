/*
 * Binds the thank-you fragment's card view, message text and link row, and resolves the small card
 * height to whole pixels. It also wires taps on the link row to openLink. unbind clears these
 * fields, detaches the click listener and then defers to the base unbind; it throws if called
 * twice.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

public class PulseThankYouFragment_ViewBinding extends BasePulseFragment_ViewBinding {
  private PulseThankYouFragment target;

  private View linkLayoutView;

  public PulseThankYouFragment_ViewBinding(final PulseThankYouFragment target, View source) {
    super(target, source);

    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.pulse_card_view, "field 'cardView'", NonScrollableCardView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.thank_message, "field 'message'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.thank_open_link_layout, "field 'linkLayout' and method 'openLink'");
    target.linkLayout = view;
    linkLayoutView = view;
    // The debouncing listener drops a tap that arrives before the previous one has been handled,
    // so a fast double tap calls openLink once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLink();
      }
    });
    target.thankYouHeight = source.getContext().getResources().getDimensionPixelSize(R.dimen.small_thank_you_card_height);
  }

  @Override
  public void unbind() {
    PulseThankYouFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.message = null;
    target.linkLayout = null;

    // The listener is removed through the binding's own reference, because target.linkLayout is
    // already null at this point.
    linkLayoutView.setOnClickListener(null);
    linkLayoutView = null;

    super.unbind();
  }
}
