/*
 * Callback receiving the clicked view, its PulseFeedItem and a type string.
 */
package com.cyralia.onepulse.listeners;

import android.view.View;

import com.cyralia.onepulse.model.PulseFeedItem;

public interface PulseClickListener {
    void onPulseClick(View view, PulseFeedItem item, String type);
}
