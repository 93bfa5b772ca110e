package com.cyralia.onepulse.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

public class BitmapHelper {

    /**
     * Height comes before width. For a 200x100 source into 50x50: scales 0.25 and 0.5, so 0.5 is
     * used. The scaled size is 100x50 with left -25, which crops 25 px from each side.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    public static Bitmap getBitmapFrom(ImageView imageView) {
        // Before Lollipop the drawable must be a RoundedDrawable, otherwise a BitmapDrawable; any
        // other type throws ClassCastException. A null drawable returns null.
        if (Utils.isPreLollipop()) {
            RoundedDrawable rd = (RoundedDrawable) imageView.getDrawable();
            return rd != null
                    ? rd.getSourceBitmap()
                    : null;
        } else {
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            return bd != null
                    ? bd.getBitmap()
                    : null;
        }
    }

}
