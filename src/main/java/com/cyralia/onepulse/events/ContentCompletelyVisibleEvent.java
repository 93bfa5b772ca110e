package com.cyralia.onepulse.events;

/**
 * A payload-free marker. Only the type signals anything.
 */
public class ContentCompletelyVisibleEvent {
    // event when content is completely visible
}
