/*
 * Binds a GenericMessageItemHolder to its item view, finding its header, logo, title, question and
 * answer input views, then reading the purple color and the app logo drawable from the view's
 * context. unbind clears the six view fields; the color and drawable stay on the holder.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$GenericMessageItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.GenericMessageItemHolder target;

  public ActivityFeedAdapter$GenericMessageItemHolder_ViewBinding(ActivityFeedAdapter.GenericMessageItemHolder target,
      View source) {
    this.target = target;

    // Every lookup is required, so the layout must contain all six ids or construction throws
    // IllegalStateException naming the first missing field.
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
    target.headerDetails = Utils.findRequiredViewAsType(source, R.id.headerDetails, "field 'headerDetails'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.question = Utils.findRequiredViewAsType(source, R.id.question, "field 'question'", TextView.class);
    target.answerInput = Utils.findRequiredViewAsType(source, R.id.answerInput, "field 'answerInput'", EditText.class);
    Context context = source.getContext();
    target.purple = ContextCompat.getColor(context, R.color.purple);
    // The drawable is resolved once here, and GenericMessageItemHolder shows it when an entry has
    // no image URL.
    target.appLogo = ContextCompat.getDrawable(context, R.drawable.logosign);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.GenericMessageItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTitle = null;
    target.headerDetails = null;
    target.logo = null;
    target.title = null;
    target.question = null;
    target.answerInput = null;
  }
}
