/*
 * Wires a GroupViewHolder to its inflated item view. The constructor finds five views (title,
 * color strip, image, badge and overlay) and hooks a debounced card click to the holder's open. It
 * also loads the accent color, corner radius and three drawables from resources. unbind nulls
 * those five views and removes the listener, and it can be called once only.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class GroupsRowRecyclerAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. It becomes null on unbind, so a repeated call throws instead of touching
   * cleared fields.
   */
  private GroupsRowRecyclerAdapter.GroupViewHolder target;

  /**
   * Card view is kept so that unbind can detach its click listener.
   */
  private View view7f09007a;

  public GroupsRowRecyclerAdapter$GroupViewHolder_ViewBinding(
      final GroupsRowRecyclerAdapter.GroupViewHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // colorHolder and isInGroupOverlay are bound as plain views, so they are not checked against
    // any widget type.
    target.colorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'colorHolder'");
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.isInGroup = Utils.findRequiredViewAsType(source, R.id.isInGroup, "field 'isInGroup'", ImageView.class);
    target.isInGroupOverlay = Utils.findRequiredView(source, R.id.isInGroupOverlay, "field 'isInGroupOverlay'");
    view = Utils.findRequiredView(source, R.id.cardView, "method 'open'");
    view7f09007a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open(p0);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.aquamarine = ContextCompat.getColor(context, R.color.aquamarine);
    // getDimension keeps the fractional value, because the radius feeds float corner radii rather
    // than a pixel count.
    target.rad = res.getDimension(R.dimen.pulse_corner_radius);
    target.aquaDrawable = ContextCompat.getDrawable(context, R.drawable.pulse_background_shape_drawable);
    target.isMemberDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_checked);
    target.isPrivateDrawable = ContextCompat.getDrawable(context, R.drawable.private_lock);
  }

  @Override
  public void unbind() {
    GroupsRowRecyclerAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means an image callback that arrives later can find the holder's
    // views already null.
    this.target = null;

    target.title = null;
    target.colorHolder = null;
    target.image = null;
    target.isInGroup = null;
    target.isInGroupOverlay = null;

    view7f09007a.setOnClickListener(null);
    view7f09007a = null;
  }
}
