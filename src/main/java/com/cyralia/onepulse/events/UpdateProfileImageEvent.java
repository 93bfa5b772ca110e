/*
 * Carries the outcome of a profile image update as either a message string or a Volley error. Each
 * one-argument constructor fills exactly one of the two fields and leaves the other null, and the
 * no-argument form leaves both null. A reader tells the cases apart by which getter returns a
 * non-null value.
 */
package com.cyralia.onepulse.events;

import com.android.volley.VolleyError;

public class UpdateProfileImageEvent {
    /* ──────────────────────────────────────────────────────────────────────────────────── I N S T A N C E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        I N S T A N C E                                              ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Instance

    private String error;
    private VolleyError exception;

    public UpdateProfileImageEvent(String error) {
        this.error = error;
    }

    /**
     * Only exception is set here; getError stays null unless setError is called later.
     */
    public UpdateProfileImageEvent(VolleyError exception) {
        this.exception = exception;
    }

    public UpdateProfileImageEvent() {
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public VolleyError getException() {
        return exception;
    }

    public void setException(VolleyError exception) {
        this.exception = exception;
    }

    //endregion
}
