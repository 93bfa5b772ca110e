package com.cyralia.onepulse.events;

/**
 * Mobile verification progress. Status 0: the number in data is being verified. Status 1: the
 * verification has finished, successfully or not.
 */
public class VerificationEvent {

    public static final int STATUS_IN_PROGRESS = 0;
    public static final int STATUS_RESULT = 1;

    private final int status;
    private final boolean success;
    private final String data;

    public VerificationEvent(int status, boolean success, String data) {
        this.status = status;
        this.success = success;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }
}
