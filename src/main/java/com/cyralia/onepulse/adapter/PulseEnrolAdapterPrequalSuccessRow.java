/*
 * Holds the PulseFeedItem for a prequal success card. PulseEnrolAdapter picks that card from this
 * class alone and passes the feed item on to PrequalSuccessAdapter.
 */
package com.cyralia.onepulse.adapter;

import com.cyralia.onepulse.model.PulseFeedItem;

public class PulseEnrolAdapterPrequalSuccessRow<T> implements PulseEnrolAdapterRow {

    private PulseFeedItem pulseFeedItem;

    public Class<T> type;

    public PulseEnrolAdapterPrequalSuccessRow(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;
    }

    public PulseFeedItem getPulseFeedItem() {
        return pulseFeedItem;
    }

    public void setPulseFeedItem(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;
    }
}
