package com.cyralia.onepulse.events;

public class PulseImageScrolledEvent {
    // scrolled event, carries the index of the visible image

    private int visibleImageIndex;

    /**
     * The index is stored without bounds checking.
     */
    public PulseImageScrolledEvent(int visibleImageIndex) {
        this.visibleImageIndex = visibleImageIndex;
    }

    public int visibleIndex() {
        return visibleImageIndex;
    }
}
