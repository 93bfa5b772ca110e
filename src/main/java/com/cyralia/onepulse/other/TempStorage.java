/*
 * Keeps one GroupsData in a static field shared across the process; the setter replaces it, and
 * the getter returns null until it is set.
 */
package com.cyralia.onepulse.other;

import com.cyralia.onepulse.model.GroupsData;

// static holder for groups data
public class TempStorage {
    private static GroupsData groupsData;

    public static GroupsData getGroupsData() {
        return groupsData;
    }

    public static void setGroupsData(final GroupsData groupsData) {
        TempStorage.groupsData = groupsData;
    }
}
