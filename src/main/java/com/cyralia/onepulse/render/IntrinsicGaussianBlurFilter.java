package com.cyralia.onepulse.render;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur based on the RenderScript blur intrinsic. Intensities above 25
 * are applied in two passes, since the intrinsic only accepts radii up to 25.
 */
public class IntrinsicGaussianBlurFilter {

    /**
     * The default of 2 stays under 25, so it runs as a single pass.
     */
    float blurIntensity = 2;

    private final RenderScript mRs;
    private final ScriptIntrinsicBlur scriptIntrinsicBlur;
    private Allocation helperAllocation;

    public IntrinsicGaussianBlurFilter(RenderScript rs) {
        mRs = rs;
        // The U8_4 element means input and output must hold four 8-bit channels per pixel.
        scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    }

    public void runScript(Allocation input, Allocation output) {
        if (blurIntensity > 25) {
            if (helperAllocation == null) {
                // Created on the first two-pass run from that input's type, then reused on later
                // runs; releaseScript destroys it.
                helperAllocation = Allocation.createTyped(mRs, input.getType(), Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
            }

            float pythagorasDistance = blurIntensity;

            // Pass 1: Apply the max possible blur upto blurIntensity 25
            float maxIterationRadius = 25.0f;
            // Radius provided to blur intrinsic needs to be number from (0, 25)
            float firstIterationRadius = Math.max(0.00001f, Math.min(pythagorasDistance, maxIterationRadius));
            scriptIntrinsicBlur.setRadius(firstIterationRadius);
            scriptIntrinsicBlur.setInput(input);
            // Pass 1 writes into the helper, so pass 2 reads the blurred result and not the
            // original input.
            scriptIntrinsicBlur.forEach(helperAllocation);

            // Pass 2: Apply the remaining blur on top of the first pass
            float secondIterationIntensity = pythagorasDistance - firstIterationRadius;
            // Radius provided to blur intrinsic needs to be number from (0, 25)
            float secondIterationRadius = Math.max(0.00001f, Math.min(((blurIntensity / firstIterationRadius) * secondIterationIntensity), 25.0f));

            scriptIntrinsicBlur.setRadius(secondIterationRadius);
            scriptIntrinsicBlur.setInput(helperAllocation);
            scriptIntrinsicBlur.forEach(output);
        } else {
            // Radius provided to blur intrinsic needs to be number from (0, 25)
            scriptIntrinsicBlur.setRadius(Math.max(0.00001f, Math.min(blurIntensity, 25)));
            scriptIntrinsicBlur.setInput(input);
            scriptIntrinsicBlur.forEach(output);
        }
    }

    /**
     * The helper exists only if a run has used two passes.
     */
    public void releaseScript() {
        if (scriptIntrinsicBlur != null) {
            scriptIntrinsicBlur.destroy();
        }
        if (helperAllocation != null) {
            helperAllocation.destroy();
        }
    }

    public void setBlurIntensity(float intensity) {
        blurIntensity = intensity;
    }

}
