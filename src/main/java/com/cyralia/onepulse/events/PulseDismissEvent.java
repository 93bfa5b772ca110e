package com.cyralia.onepulse.events;

/**
 * It carries no data. The type is the whole message.
 */
public class PulseDismissEvent {
    // event trigger when pulse is dismissed
}
