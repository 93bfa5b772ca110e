/*
 * Wraps one GroupsData value as an event payload. The value can be given at construction or
 * replaced later through setData, and the getter returns whatever was stored last.
 */
package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.GroupsData;

public class UpdateGroupsDataEvent {
    /* ──────────────────────────────────────────────────────────────────────────────────── I N S T A N C E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        I N S T A N C E                                              ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Instance

    private GroupsData data;

    public UpdateGroupsDataEvent(GroupsData data) {
        this.data = data;
    }

    /**
     * Leaves data null until setData is called, so readers of getData must allow for null.
     */
    public UpdateGroupsDataEvent() {
    }

    public GroupsData getData() {
        return data;
    }

    public void setData(GroupsData data) {
        this.data = data;
    }

    //endregion
}
