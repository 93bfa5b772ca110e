/*
 * Clips the image to a rounded rectangle covering the whole view, with corner radius from the
 * small_margin dimension, before ImageView draws.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyralia.onepulse.R;

public class CustomImageView extends ImageView {
    Path clipPath = new Path();
    RectF rect = null;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onDraw(Canvas canvas) {
        Context context = getContext();
        float radius = context.getResources().getDimension(R.dimen.small_margin);

        RectF rect = getRect();
        // Resetting drops the previous frame's shape, so size changes don't stack clips.
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    private RectF getRect(){
        // The rect is created once and set to the current view size on every draw.
        if(rect == null){
            rect = new RectF();
        }
        rect.set(0, 0, getWidth(), getHeight());

        return rect;
    }
}
