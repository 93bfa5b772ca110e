/*
 * Wires a FeaturedViewHolder to its inflated item view. The constructor finds the title, image and
 * membership-badge views by id and hooks a debounced card click to the holder's open. It also
 * copies a color, two pixel sizes and three drawables from resources into the holder. unbind
 * clears the view fields and detaches the click listener, and it can run only once per binding.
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

public class GroupsRowRecyclerAdapter$FeaturedViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. It is set to null on unbind, which is how a second unbind call is detected
   * and rejected.
   */
  private GroupsRowRecyclerAdapter.FeaturedViewHolder target;

  /**
   * Card view is kept so that unbind can remove the click listener it was given.
   */
  private View view7f09007a;

  public GroupsRowRecyclerAdapter$FeaturedViewHolder_ViewBinding(
      final GroupsRowRecyclerAdapter.FeaturedViewHolder target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type raises an error, and the quoted string names the
    // field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.isInGroup = Utils.findRequiredViewAsType(source, R.id.isInGroup, "field 'isInGroup'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cardView, "method 'open'");
    view7f09007a = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap opens the item once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open(p0);
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.aquamarine = ContextCompat.getColor(context, R.color.aquamarine);
    // These are whole pixel sizes, rounded from the dimension resources, that later size the
    // blurred image.
    target.width = res.getDimensionPixelSize(R.dimen.featured_item_width);
    target.height = res.getDimensionPixelSize(R.dimen.featured_item_height);
    target.aquaDrawable = ContextCompat.getDrawable(context, R.drawable.pulse_background_shape_drawable);
    target.isMemberDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_checked);
    target.isPrivateDrawable = ContextCompat.getDrawable(context, R.drawable.private_lock);
  }

  @Override
  public void unbind() {
    GroupsRowRecyclerAdapter.FeaturedViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so even a partly finished unbind cannot be
    // repeated.
    this.target = null;

    // Only views are released; the colors, sizes and drawables stay on the holder.
    target.title = null;
    target.image = null;
    target.isInGroup = null;

    view7f09007a.setOnClickListener(null);
    view7f09007a = null;
  }
}
