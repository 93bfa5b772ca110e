/*
 * Callback reporting a detected over-scroll, with position TOP (0) or BOTTOM (1).
 */
package com.cyralia.onepulse.listeners;

public interface OverScrollListener {
    public final int TOP = 0;
    public final int BOTTOM = 1;

    public void onOverScrollDetected(int position);
}
