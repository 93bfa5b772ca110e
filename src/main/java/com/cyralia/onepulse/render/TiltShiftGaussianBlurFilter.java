package com.cyralia.onepulse.render;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

/**
 * Tilt-shift blur: a sharp horizontal band across the middle of the image, and a blur that grows
 * towards the top and bottom edges. The image is blurred once with the blur intrinsic, and each row
 * is then mixed from the sharp and the blurred image by its distance from the band.
 * init(Bitmap) must be given the bitmap that the input allocation was made from.
 */
public class TiltShiftGaussianBlurFilter {

    /**
     * Blur at the edges, in dp; the intrinsic accepts radii up to 25 px.
     */
    private static final float EDGE_BLUR_RADIUS_DP = 10f;

    /**
     * Half-height of the sharp band and the distance at which the blur is full, as fractions of
     * the image height from its centre.
     */
    private static final float SHARP_HALF_BAND = 0.15f;
    private static final float FULL_BLUR_DISTANCE = 0.45f;

    private final RenderScript mRs;
    private final ScriptIntrinsicBlur scriptIntrinsicBlur;
    private final float blurRadius;
    private Bitmap sharpBitmap;
    private Allocation helperAllocation;
    private Allocation mixedAllocation;

    public TiltShiftGaussianBlurFilter(RenderScript rs, Resources resources) {
        mRs = rs;
        scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurRadius = Math.max(0.00001f, Math.min(EDGE_BLUR_RADIUS_DP * resources.getDisplayMetrics().density, 25f));
    }

    public void init(Bitmap bitmap) {
        sharpBitmap = bitmap;
    }

    public void runScript(Allocation input, Allocation output) {
        if (helperAllocation == null) {
            helperAllocation = Allocation.createTyped(mRs, input.getType(), Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
        }

        // Pass 1: the whole image at the edge blur.
        scriptIntrinsicBlur.setRadius(blurRadius);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(helperAllocation);

        int width = sharpBitmap.getWidth();
        int height = sharpBitmap.getHeight();
        Bitmap blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        helperAllocation.copyTo(blurredBitmap);

        // Mix each row: sharp inside the band, blurred beyond FULL_BLUR_DISTANCE, linear between.
        Bitmap mixedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] sharpRow = new int[width];
        int[] blurredRow = new int[width];
        for (int y = 0; y < height; y++) {
            float distance = Math.abs((y + 0.5f) / height - 0.5f);
            float weight = (distance - SHARP_HALF_BAND) / (FULL_BLUR_DISTANCE - SHARP_HALF_BAND);
            weight = Math.max(0f, Math.min(1f, weight));

            sharpBitmap.getPixels(sharpRow, 0, width, 0, y, width, 1);
            blurredBitmap.getPixels(blurredRow, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                sharpRow[x] = mix(sharpRow[x], blurredRow[x], weight);
            }
            mixedBitmap.setPixels(sharpRow, 0, width, 0, y, width, 1);
        }
        blurredBitmap.recycle();

        // Pass 2: the mixed pixels are copied into the output unchanged; the previous run's
        // allocation is released first.
        if (mixedAllocation != null) {
            mixedAllocation.destroy();
        }
        mixedAllocation = Allocation.createFromBitmap(mRs, mixedBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        output.copy2DRangeFrom(0, 0, width, height, mixedAllocation, 0, 0);
    }

    private static int mix(int sharp, int blurred, float weight) {
        int a = Math.round(((sharp >>> 24) & 0xff) * (1 - weight) + ((blurred >>> 24) & 0xff) * weight);
        int r = Math.round(((sharp >> 16) & 0xff) * (1 - weight) + ((blurred >> 16) & 0xff) * weight);
        int g = Math.round(((sharp >> 8) & 0xff) * (1 - weight) + ((blurred >> 8) & 0xff) * weight);
        int b = Math.round((sharp & 0xff) * (1 - weight) + (blurred & 0xff) * weight);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public void releaseScript() {
        if (scriptIntrinsicBlur != null) {
            scriptIntrinsicBlur.destroy();
        }
        if (helperAllocation != null) {
            helperAllocation.destroy();
        }
        if (mixedAllocation != null) {
            mixedAllocation.destroy();
        }
    }
}
