/*
 * Measures time between startClock and stopClock in the chosen unit. nanosec reads
 * System.nanoTime, while millis and seconds both read currentTimeMillis, and seconds divides by
 * 1000 only when read. Call startClock before stopClock.
 */
package com.cyralia.onepulse.utils;

import android.util.Log;

public class StopClock {

    public enum Unit { millis, nanosec, seconds }

    private final Unit units;

    private long startTime;

    private long stopTime;

    public StopClock() {
        this(Unit.millis);
    }

    public StopClock(Unit timeUnit) {
        this.units = timeUnit;
    }

    public void startClock() {
        if (units == Unit.nanosec)
            startTime = System.nanoTime();
        else
            startTime = System.currentTimeMillis();

        // Setting stop equal to start makes a read before stopClock give 0, not a negative value.
        stopTime = startTime;
    }

    public void stopClock()
    {
        if (units == Unit.nanosec)
            stopTime = System.nanoTime();
        else
            stopTime = System.currentTimeMillis();
    }

    public float getElapsedTime()
    {
        if (units == Unit.seconds) {
            // For example, 1500 ms elapsed gives 1.5.
            return (stopTime - startTime) / 1000f;
        } else {
            return stopTime - startTime;
        }
    }

    public Unit getUnit()
    {
        return units;
    }

    /**
     * Both fields become zero, so the elapsed time reads 0 until the next start.
     */
    public void reset()
    {
        startTime = 0;
        stopTime = 0;
    }

    @Override
    public String toString()
    {
        return "Time taken: " + getElapsedTime() + " " + units;
    }

    public void log(String tag) {
        Log.i(tag, toString());
    }
}
