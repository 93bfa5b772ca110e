/*
 * Base adapter giving subclasses a shared spacer view type and a helper that builds a blank,
 * content-free view holder of any given width and height.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected static final int VIEW_TYPE_SPACE = 0;


    protected RecyclerView.ViewHolder generateEmptyView(Context context, int width, int height)
    {
        View view = new View(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));

        return new RecyclerView.ViewHolder(view)
        {};
    }
}
