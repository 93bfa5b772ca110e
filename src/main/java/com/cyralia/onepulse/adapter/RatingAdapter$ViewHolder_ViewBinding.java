/*
 * Fills a rating ViewHolder's view fields from its item view, and its four color fields from the
 * resources of the item view's context. Unbind clears only the view references; the color ints are
 * left as they are. A second unbind throws, because target is cleared on the first call.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.RatingAvatar;
import com.cyralia.onepulse.view.RewardBadgeView;

public class RatingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RatingAdapter.ViewHolder target;

  public RatingAdapter$ViewHolder_ViewBinding(RatingAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and this type in the item layout. The quoted field
    // name identifies the missing view in the error.
    target.ratingAvatar = Utils.findRequiredViewAsType(source, R.id.ratingAvatar, "field 'ratingAvatar'", RatingAvatar.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.earnersContainer = Utils.findRequiredViewAsType(source, R.id.earnersContainer, "field 'earnersContainer'", ViewGroup.class);
    target.cash = Utils.findRequiredViewAsType(source, R.id.cash, "field 'cash'", TextView.class);
    target.currencyBadgeView = Utils.findRequiredViewAsType(source, R.id.currencyBadgeView, "field 'currencyBadgeView'", RewardBadgeView.class);
    target.xpContainer = Utils.findRequiredViewAsType(source, R.id.xpContainer, "field 'xpContainer'", ViewGroup.class);
    target.xpValue = Utils.findRequiredViewAsType(source, R.id.xpValue, "field 'xpValue'", TextView.class);
    target.xpText = Utils.findRequiredViewAsType(source, R.id.xpText, "field 'xpText'", TextView.class);
    // The colors are resolved once per holder through ContextCompat, which applies the context's
    // theme on newer API levels.
    Context context = source.getContext();
    target.white = ContextCompat.getColor(context, R.color.white);
    target.dimGrey = ContextCompat.getColor(context, R.color.dimGrey);
    target.purple = ContextCompat.getColor(context, R.color.purple);
    target.black = ContextCompat.getColor(context, R.color.black);
  }

  @Override
  public void unbind() {
    RatingAdapter.ViewHolder target = this.target;
    // Guards against a second unbind, since target is nulled just after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are released; the int color fields hold no objects.
    target.ratingAvatar = null;
    target.userName = null;
    target.earnersContainer = null;
    target.cash = null;
    target.currencyBadgeView = null;
    target.xpContainer = null;
    target.xpValue = null;
    target.xpText = null;
  }
}
