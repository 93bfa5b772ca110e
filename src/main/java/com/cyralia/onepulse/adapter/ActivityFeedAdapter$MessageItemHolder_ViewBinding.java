/*
 * Binds a MessageItemHolder to its item view, finding the user image, message input and FAQ text
 * views and reading purple from resources. No clicks are wired here; the holder sets its own
 * listeners after binding.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityFeedAdapter$MessageItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.MessageItemHolder target;

  public ActivityFeedAdapter$MessageItemHolder_ViewBinding(ActivityFeedAdapter.MessageItemHolder target,
      View source) {
    this.target = target;

    // The user image must be a CircleImageView, since the holder sets its border.
    target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", CircleImageView.class);
    target.messageInput = Utils.findRequiredViewAsType(source, R.id.messageInput, "field 'messageInput'", EditText.class);
    target.txtViewFAQs = Utils.findRequiredViewAsType(source, R.id.txtViewFAQs, "field 'txtViewFAQs'", TextView.class);
    Context context = source.getContext();
    target.purple = ContextCompat.getColor(context, R.color.purple);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.MessageItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws; purple is left set.
    this.target = null;

    target.userImage = null;
    target.messageInput = null;
    target.txtViewFAQs = null;
  }
}
