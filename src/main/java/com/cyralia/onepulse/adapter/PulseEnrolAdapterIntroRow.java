/*
 * Holds the PulseFeedItem from which PulseEnrolAdapter builds an intro card. The adapter
 * recognises the row only by its class and reads only the feed item.
 */
package com.cyralia.onepulse.adapter;

import com.cyralia.onepulse.model.PulseFeedItem;

public class PulseEnrolAdapterIntroRow<T> implements PulseEnrolAdapterRow {

    private PulseFeedItem pulseFeedItem;

    public Class<T> type;

    public PulseEnrolAdapterIntroRow(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;
    }

    public PulseFeedItem getPulseFeedItem() {
        return pulseFeedItem;
    }

    public void setPulseFeedItem(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;
    }
}
