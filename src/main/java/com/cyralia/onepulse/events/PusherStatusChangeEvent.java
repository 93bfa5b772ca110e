package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.PulseEnrol;

/**
 * Queue status of the enrolled pulse: "queued", "enroled", "queued_timed_out", "unsubscribe" or
 * "pulse_completed", with the queue position. Realtime messages also carry the server's enrol,
 * which replaces the local one on "enroled"; local timeouts post it without one.
 */
public class PusherStatusChangeEvent {

    private String status;
    private int position;
    private PulseEnrol pulseEnrol;

    public PusherStatusChangeEvent(String status, int position) {
        this(status, position, null);
    }

    public PusherStatusChangeEvent(String status, int position, PulseEnrol pulseEnrol) {
        this.status = status;
        this.position = position;
        this.pulseEnrol = pulseEnrol;
    }

    public String getStatus() {
        return status;
    }

    public int getPosition() {
        return position;
    }

    public PulseEnrol getPulseEnrol() {
        return pulseEnrol;
    }
}
