/*
 * Carries the front card pager's scroll offset as a float.
 */
package com.cyralia.onepulse.events;

public class AdjustScrollEvent {

    public float frontCardPagerOffset;

    public AdjustScrollEvent(float offset) {
        this.frontCardPagerOffset = offset;
    }
}
