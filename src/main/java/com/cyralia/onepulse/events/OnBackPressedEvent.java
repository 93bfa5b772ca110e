package com.cyralia.onepulse.events;

/**
 * It holds no data. The type alone is the signal.
 */
public class OnBackPressedEvent {
    // event when you press back button
}
