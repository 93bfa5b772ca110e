/*
 * Connects a PulseIntroHolder to the views found under a source view and sends clicks on the link
 * layout to the holder's onLinkClicked. It also reads two strings from the source view's resources
 * into the holder. The constructor fills the holder's fields, and unbind clears them and removes
 * the click listener. unbind works once only: a second call finds target null and throws
 * IllegalStateException.
 */
package com.cyralia.onepulse.adapter.holder;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseIntroHolder_ViewBinding implements Unbinder {
  private PulseIntroHolder target;

  /**
   * The link view is also kept here, apart from the holder's linkLayout field, so unbind can still
   * remove its listener after it has nulled the holder's fields.
   */
  private View linkLayoutView;

  public PulseIntroHolder_ViewBinding(final PulseIntroHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.cover_title, "field 'title'", TextView.class);
    target.bonusHintLayout = Utils.findRequiredView(source, R.id.cover_bonus_hint_layout, "field 'bonusHintLayout'");
    target.bonusHintText = Utils.findRequiredViewAsType(source, R.id.cover_info_2, "field 'bonusHintText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cover_link_layout, "field 'linkLayout' and method 'onLinkClicked'");
    target.linkLayout = view;
    linkLayoutView = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so a fast double tap does not run onLinkClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkClicked(p0);
      }
    });

    // Both strings come from the source view's context, so they follow that context's locale and
    // configuration.
    Resources res = source.getContext().getResources();
    target.openRelatedString = res.getString(R.string.open_related_link_above_to_learn);
    target.nextTimeString = res.getString(R.string.next_time_open_more_quickly_for_bonus_points);
  }

  @Override
  public void unbind() {
    PulseIntroHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.bonusHintLayout = null;
    target.bonusHintText = null;
    target.linkLayout = null;

    linkLayoutView.setOnClickListener(null);
    linkLayoutView = null;
  }
}
