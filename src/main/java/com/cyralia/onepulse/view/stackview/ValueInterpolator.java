package com.cyralia.onepulse.view.stackview;

/**
 * Maps a value linearly from the input range onto the output range. Values outside the input range
 * are extrapolated, not clamped; callers clamp where they need to.
 */
public class ValueInterpolator {

    private final float inMin;
    private final float inMax;
    private final float outMin;
    private final float outMax;

    public ValueInterpolator(float inMin, float inMax, float outMin, float outMax) {
        this.inMin = inMin;
        this.inMax = inMax;
        this.outMin = outMin;
        this.outMax = outMax;
    }

    public float map(float value) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
