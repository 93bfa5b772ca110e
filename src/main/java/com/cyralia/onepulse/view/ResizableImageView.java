/*
 * ImageView that measures itself to the drawable's aspect ratio, scaled so it fits within the
 * measure-spec width and height.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float widthTo  = width != 0 ? drawable.getIntrinsicWidth() / (float) width : 0;
            float heightTo = height != 0 ? drawable.getIntrinsicHeight() / (float) height : 0;
            // The larger ratio sets the scale, so the tighter side fills. A 400x200 drawable in
            // 200x300 gives ratios 2 and 0.67, so it measures 200x100; a 100x50 drawable scales up
            // to 200x100.
            float ratio = Math.max(heightTo, widthTo);
            // Zero when both spec sizes are zero; default measuring then avoids dividing by zero.
            if (ratio == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            setMeasuredDimension(Math.round(drawable.getIntrinsicWidth() / ratio),
                    Math.round(drawable.getIntrinsicHeight() / ratio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
