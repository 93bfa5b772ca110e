/*
 * Mutable event whose only data is the unsubscribe flag, as in QueueCountdownEvent but without a
 * countdown.
 */
package com.cyralia.onepulse.events;

public class QueueStatusEvent {
    // event used for queue status

    private boolean unsubscribe;

    public QueueStatusEvent(boolean unsubscribe) {
        this.unsubscribe = unsubscribe;
    }

    public boolean isUnsubscribe() {
        return unsubscribe;
    }

    public void setUnsubscribe(boolean unsubscribe) {
        this.unsubscribe = unsubscribe;
    }
}
