/*
 * Binds the question row's header and question text views from the root view onto the holder, and
 * nulls them again on unbind.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class OptionsRecyclerAdapter$OptionQuestionItemHolder_ViewBinding implements Unbinder {
  private OptionsRecyclerAdapter.OptionQuestionItemHolder target;

  public OptionsRecyclerAdapter$OptionQuestionItemHolder_ViewBinding(
      OptionsRecyclerAdapter.OptionQuestionItemHolder target, View source) {
    this.target = target;

    // Both lookups throw an exception naming the field if the view is missing or has a different
    // type.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.question = Utils.findRequiredViewAsType(source, R.id.question, "field 'question'", TextView.class);
  }

  @Override
  public void unbind() {
    OptionsRecyclerAdapter.OptionQuestionItemHolder target = this.target;
    // A repeated unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.question = null;
  }
}
