/*
 * Pairs a PulseEnrol with the status string that PulseEnrolQueuedAdapter matches against "queued",
 * "ready", "timedOut" and "completed" to pick a card. Changing either field later does not rebuild
 * a card that is already built.
 */
package com.cyralia.onepulse.adapter;

import com.cyralia.onepulse.model.PulseEnrol;

public class PulseEnrolQueuedAdapterRow {

    private PulseEnrol pulseEnrol;
    private String queueStatus;

    public PulseEnrolQueuedAdapterRow(PulseEnrol pulseEnrol, String queueStatus) {
        this.pulseEnrol = pulseEnrol;
        this.queueStatus = queueStatus;
    }

    public PulseEnrol getPulseEnrol() {
        return pulseEnrol;
    }

    public void setPulseEnrol(PulseEnrol pulseEnrol) {
        this.pulseEnrol = pulseEnrol;
    }

    public String getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(String queueStatus) {
        this.queueStatus = queueStatus;
    }

}
