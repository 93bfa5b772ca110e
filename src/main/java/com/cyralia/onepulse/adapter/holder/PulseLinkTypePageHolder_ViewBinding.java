/*
 * Finds the three views of a PulseLinkTypePageHolder under a source view and stores them in the
 * holder, and unbind sets them back to null. Every lookup is required, so a missing id or a view
 * of the wrong type fails while this object is being built rather than later.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseLinkTypePageHolder_ViewBinding implements Unbinder {
  private PulseLinkTypePageHolder target;

  public PulseLinkTypePageHolder_ViewBinding(PulseLinkTypePageHolder target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.link_page_title, "field 'titleText'", TextView.class);
    target.openLinkLayout = Utils.findRequiredView(source, R.id.link_page_open_layout, "field 'openLinkLayout'");
    target.infoText = Utils.findRequiredViewAsType(source, R.id.link_page_info, "field 'infoText'", TextView.class);
  }

  @Override
  public void unbind() {
    PulseLinkTypePageHolder target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.openLinkLayout = null;
    target.infoText = null;
  }
}
