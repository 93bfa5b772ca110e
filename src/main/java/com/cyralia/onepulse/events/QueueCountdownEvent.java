/*
 * Mutable event holding an unsubscribe flag and a countdown value, each with a setter.
 */
package com.cyralia.onepulse.events;

public class QueueCountdownEvent {
    // event used for presenting the queue countdown

    private boolean unsubscribe;
    /**
     * Boxed Integer, so it can be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer countdown;

    public QueueCountdownEvent(boolean unsubscribe, Integer countdown) {
        this.unsubscribe = unsubscribe;
        this.countdown = countdown;
    }

    public boolean isUnsubscribe() {
        return unsubscribe;
    }

    public void setUnsubscribe(boolean unsubscribe) {
        this.unsubscribe = unsubscribe;
    }

    public Integer getCountdown() {
        return countdown;
    }

    public void setCountdown(Integer countdown) {
        this.countdown = countdown;
    }
}
