/*
 * Finds recycler_view_image_preview_list under the given root and assigns it to the
 * PreviewItemRowHolder's recyclerViewPreview field, failing if the view is absent or not a
 * RecyclerView. unbind nulls both the field and the holder reference, so calling it twice throws
 * IllegalStateException.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ImageAdapter$PreviewItemRowHolder_ViewBinding implements Unbinder {
  private ImageAdapter.PreviewItemRowHolder target;

  public ImageAdapter$PreviewItemRowHolder_ViewBinding(ImageAdapter.PreviewItemRowHolder target,
      View source) {
    this.target = target;

    target.recyclerViewPreview = Utils.findRequiredViewAsType(source, R.id.recycler_view_image_preview_list, "field 'recyclerViewPreview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageAdapter.PreviewItemRowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewPreview = null;
  }
}
