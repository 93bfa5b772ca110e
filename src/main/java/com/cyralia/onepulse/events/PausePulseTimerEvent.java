package com.cyralia.onepulse.events;

/**
 * A marker type with no data.
 */
public class PausePulseTimerEvent {
    // event used when pulse timer should be paused
}
