/*
 * Immutable event holding the URL string of an external link to open.
 */
package com.cyralia.onepulse.events;

public class OpenExternalLinkEvent {
    private String url;

    public OpenExternalLinkEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
