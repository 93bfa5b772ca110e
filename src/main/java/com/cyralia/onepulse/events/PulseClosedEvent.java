package com.cyralia.onepulse.events;

/**
 * This type is separate from ClosePulseEvent, and the two are not interchangeable.
 */
public class PulseClosedEvent {
    // event trigger when pulse is closed
}
