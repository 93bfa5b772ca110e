/*
 * Carries a list of Demographics objects as a plain event payload. The list is set only through
 * the one-argument constructor and read back through the getter; with no setter, it cannot be
 * replaced after construction.
 */
package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.Demographics;

import java.util.ArrayList;

public class UpdateAccountInformation {
    /* ──────────────────────────────────────────────────────────────────────────────────── I N S T A N C E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        I N S T A N C E                                              ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Instance

    private ArrayList<Demographics> updatedDemographics;

    /**
     * Leaves the list null, and nothing else assigns it, so getUpdatedDemographics returns null
     * for events built this way.
     */
    public UpdateAccountInformation() {
    }

    public UpdateAccountInformation(ArrayList<Demographics> updatedDemographics) {
        this.updatedDemographics = updatedDemographics;
    }

    /**
     * Returns the stored reference itself, so a reader's changes to the list are seen by every
     * other holder of this event.
     */
    public ArrayList<Demographics> getUpdatedDemographics() {
        return updatedDemographics;
    }

    //endregion
}
