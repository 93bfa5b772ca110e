/*
 * Immutable event carrying whether a text timer should start and its timeout as a long, both set
 * once at construction.
 */
package com.cyralia.onepulse.events;

public class OpenTextTimerEvent {

    private boolean shouldStart;
    private long timeout;

    public OpenTextTimerEvent(boolean shouldStart, long timeout) {
        this.shouldStart = shouldStart;
        this.timeout = timeout;
    }

    public boolean isShouldStart() {
        return shouldStart;
    }

    public long getTimeout() {
        return timeout;
    }
}
