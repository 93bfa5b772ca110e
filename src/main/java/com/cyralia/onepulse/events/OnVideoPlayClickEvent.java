/*
 * Immutable event holding the data token string of a tapped video play control.
 */
package com.cyralia.onepulse.events;

public class OnVideoPlayClickEvent {
    String dataToken;

    public OnVideoPlayClickEvent(String dataToken) {
        this.dataToken = dataToken;
    }

    public String getDataToken() {
        return dataToken;
    }
}
