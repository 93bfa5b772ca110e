/*
 * Works out which saved push tokens still need their pulse fetched. The stored token set is loaded
 * once, when the manager is built. generateTokenCollToFeed must run first to fill the pending
 * queue. Callers then loop on needToSendRequest, getNextTokenForRequest and
 * removeTokenForRequestedPulse, collecting the fetched items with addPulseFeed.
 */
package com.cyralia.onepulse.model;

import android.text.TextUtils;

import com.cyralia.onepulse.api.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PushPulsesManager {

    List<PulseFeedItem> pulsesFromTokens = new ArrayList<>();

    private ArrayList<String> tokensToFeed = new ArrayList<>();

    private Set<String> tokens = PreferencesHelper.getTokens();

    public static void addToken(String token) {
        PreferencesHelper.addToken(token);
    }

    /**
     * Counts every stored token, including empty ones and ones already in the feed, unlike
     * needToSendRequest.
     */
    public boolean hasTokenToFeed() {
        return tokens.size() != 0;
    }

    public void generateTokenCollToFeed(List<PulseFeedItem> coll) {
        tokensToFeed = new ArrayList<>();
        for (String token : tokens) {
            // Skip tokens already present in the general feed
            boolean tokenPresentInColl = false;

            if (TextUtils.isEmpty(token)) {
                continue;
            }

            for (PulseFeedItem pulseFeedItem : coll) {
                if (token.equals(pulseFeedItem.getDataToken())) {
                    tokenPresentInColl = true;
                }
            }

            if (!tokenPresentInColl) {
                tokensToFeed.add(token);
            }
        }
    }

    public boolean needToSendRequest() {
        return tokensToFeed.size() != 0;
    }

    public String getNextTokenForRequest() {
        // Throws IndexOutOfBoundsException when the queue is empty, so check needToSendRequest
        // first.
        return tokensToFeed.get(0);
    }

    public void removeTokenForRequestedPulse(String originalRequestedId) {
        if (tokensToFeed == null) {
            return;
        }
        tokensToFeed.remove(originalRequestedId);
    }

    public void removeToken(String token) {
        // Persists only when the token was actually in the set.
        if (tokens.remove(token)) {
            PreferencesHelper.addTokens(tokens);
        }
    }

    public void addPulseFeed(PulseFeedItem pulseFeedItem) {
        pulsesFromTokens.add(pulseFeedItem);
    }

    public List<PulseFeedItem> getPulsesFromTokens() {
        return pulsesFromTokens;
    }
}
