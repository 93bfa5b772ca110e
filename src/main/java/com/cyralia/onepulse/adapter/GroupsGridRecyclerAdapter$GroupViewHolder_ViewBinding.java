/*
 * Fills a GroupViewHolder's view fields, click handling and resource values from its item view,
 * and undoes the view part on unbind. The constructor looks up each required child of the source
 * view by id and assigns it to the holder. It routes clicks on cardView to the holder's open
 * method and reads one color, one dimension and three drawables from the source view's context.
 * unbind can run only once per binding.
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

public class GroupsGridRecyclerAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private GroupsGridRecyclerAdapter.GroupViewHolder target;

  /**
   * Holds the cardView instance so unbind can remove the click listener set on it.
   */
  private View view2131296378;

  public GroupsGridRecyclerAdapter$GroupViewHolder_ViewBinding(
      final GroupsGridRecyclerAdapter.GroupViewHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.isInGroup = Utils.findRequiredViewAsType(source, R.id.isInGroup, "field 'isInGroup'", ImageView.class);
    target.isInGroupOverlay = Utils.findRequiredView(source, R.id.isInGroupOverlay, "field 'isInGroupOverlay'");
    target.colorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'colorHolder'");
    view = Utils.findRequiredView(source, R.id.cardView, "method 'open'");
    view2131296378 = view;
    // Clicks go through ButterKnife's debouncing listener, which filters rapid repeat clicks
    // before calling open.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.open(clickedView);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.aquamarine = ContextCompat.getColor(context, R.color.aquamarine);
    target.rad = res.getDimension(R.dimen.pulse_corner_radius);
    target.aquaDrawable = ContextCompat.getDrawable(context, R.drawable.pulse_background_shape_drawable);
    target.isMemberDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_checked);
    target.isPrivateDrawable = ContextCompat.getDrawable(context, R.drawable.private_lock);
  }

  @Override
  public void unbind() {
    GroupsGridRecyclerAdapter.GroupViewHolder target = this.target;
    // target is nulled below, so a second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the color, dimension and drawables stay on the holder.
    target.title = null;
    target.image = null;
    target.isInGroup = null;
    target.isInGroupOverlay = null;
    target.colorHolder = null;

    view2131296378.setOnClickListener(null);
    view2131296378 = null;
  }
}
