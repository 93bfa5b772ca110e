/*
 * Holds one success flag, set through an inner Builder that writes straight into the event it
 * belongs to. The constructor is private, so instances come only from newBuilder or createEmpty.
 * Each of these creates a fresh event and a Builder bound to it, and build hands back that same
 * event rather than a copy.
 */
package com.cyralia.onepulse.events;

public class UpdateUserDetailsEvent {
    /* ──────────────────────────────────────────────────────────────────────────────────── I N S T A N C E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        I N S T A N C E                                              ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Instance

    private boolean isUserGettingSucceed;

    /**
     * Private, so outside code must go through the static factories below.
     */
    private UpdateUserDetailsEvent() {
    }

    public boolean isUserGettingSucceed() {
        return isUserGettingSucceed;
    }

    public void setUserGettingSucceed(boolean isUserGettingSucceed) {
        this.isUserGettingSucceed = isUserGettingSucceed;
    }

    /**
     * Builder is an inner class, so it must be created through an event instance with the
     * qualified new; that instance is what build later returns.
     */
    public static Builder newBuilder() {
        return new UpdateUserDetailsEvent().new Builder();
    }

    /**
     * Builds without setting anything, so the flag keeps the boolean default of false.
     */
    public static UpdateUserDetailsEvent createEmpty() {
        return new UpdateUserDetailsEvent().new Builder().build();
    }

    //endregion

    /* ───────────────────────────────────────────────────────────────────────────────────── B U I L D E R ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        B U I L D E R                                                ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Builder

    public class Builder {
        private Builder() {
        }

        public Builder setUserGettingSucceed(boolean isUserGettingSucceed) {
            // Writes into the enclosing event, so calling this after build still changes the event
            // already handed out.
            UpdateUserDetailsEvent.this.isUserGettingSucceed = isUserGettingSucceed;
            return this;
        }

        /**
         * Returns the enclosing instance, so calling build twice gives the same object both times.
         */
        public UpdateUserDetailsEvent build() {
            return UpdateUserDetailsEvent.this;
        }
    }

    //endregion
}
