/*
 * Finds the five views a PulseOpenTextHolder uses under a source view and assigns them to its
 * fields. Every lookup is required, so a missing view or one of the wrong type fails at binding
 * time. No listeners are attached here; the holder adds its own in its constructor. unbind nulls
 * the same fields and throws IllegalStateException on a second call.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseOpenTextHolder_ViewBinding implements Unbinder {
  private PulseOpenTextHolder target;

  public PulseOpenTextHolder_ViewBinding(PulseOpenTextHolder target, View source) {
    this.target = target;

    target.openTextScrollView = Utils.findRequiredViewAsType(source, R.id.open_text_scroll_view, "field 'openTextScrollView'", ScrollView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.pulse_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.pulse_description, "field 'description'", TextView.class);
    target.openText = Utils.findRequiredViewAsType(source, R.id.pulse_open_text_view, "field 'openText'", EditText.class);
    target.rootLayout = Utils.findRequiredView(source, R.id.pulse_item_layout, "field 'rootLayout'");
  }

  @Override
  public void unbind() {
    PulseOpenTextHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openTextScrollView = null;
    target.title = null;
    target.description = null;
    target.openText = null;
    target.rootLayout = null;
  }
}
