/*
 * Looks up recycler_view_image_list in the given root and stores it in the ItemRowHolder's
 * recyclerView field; unbind clears that field and the stored holder, so a second unbind throws
 * because the holder is already gone.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ImageAdapter$ItemRowHolder_ViewBinding implements Unbinder {
  private ImageAdapter.ItemRowHolder target;

  public ImageAdapter$ItemRowHolder_ViewBinding(ImageAdapter.ItemRowHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_image_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageAdapter.ItemRowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
