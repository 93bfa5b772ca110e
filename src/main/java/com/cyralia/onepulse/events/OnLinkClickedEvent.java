package com.cyralia.onepulse.events;

/**
 * It has no fields, so the clicked link itself is not carried.
 */
public class OnLinkClickedEvent {
    // event used for tracking when link was clicked
}
