/*
 * Holder whose whole item view is the figure image. The constructor casts it, so an item view that
 * is not an ImageView fails at once.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class PulseFigureHolder extends RecyclerView.ViewHolder {

    public ImageView figureImage;

    public PulseFigureHolder(View view) {
        super(view);

        figureImage = (ImageView) view;
    }

}
