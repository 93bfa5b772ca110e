package com.cyralia.onepulse.events;

/**
 * Pojo class for updating message/results feeds
 */

public class UpdateFeed {
    /* ──────────────────────────────────────────────────────────────────────────────────── I N S T A N C E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        I N S T A N C E                                              ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Instance

    public final int position;

    /**
     * ActivitiesFeedFragment reloads page 1 of its feed only when position is 1. It ignores any
     * other value.
     */
    public UpdateFeed(int position) {
        this.position = position;
    }

    //endregion
}
