package com.cyralia.onepulse.events;

/**
 * It carries nothing. Receivers react only to its type.
 */
public class OnFirstCardShowedEvent {
    // event when first card is displayed
}
