/*
 * Immutable event reporting whether a pulse card is valid.
 */
package com.cyralia.onepulse.events;

public class PulseCardStatusEvent {
    private boolean isValid;

    public PulseCardStatusEvent(boolean valid) {
        isValid = valid;
    }

    public boolean isValid() {
        return isValid;
    }
}
