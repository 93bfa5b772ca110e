package com.cyralia.onepulse.events;

public class PulseDeepLinkEvent {
    // event carrying the pulse code from a deep link

    public final String pulseCode;

    /**
     * The code is stored as given and may be null.
     */
    public PulseDeepLinkEvent(String code) {
        this.pulseCode = code;
    }
}
