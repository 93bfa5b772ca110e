/*
 * Event exposing the started PulseFeedItem through a public final field.
 */
package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.PulseFeedItem;

public class PulseFeedItemStartEvent {

    public final PulseFeedItem pulseFeedItem;

    public PulseFeedItemStartEvent(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;
    }
}
