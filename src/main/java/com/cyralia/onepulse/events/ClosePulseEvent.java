package com.cyralia.onepulse.events;

/**
 * It has no state. Only the type is meaningful.
 */
public class ClosePulseEvent {
    public ClosePulseEvent() {
        // event class when pulse is closed
    }
}
