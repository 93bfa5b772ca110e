package com.cyralia.onepulse.events;

/**
 * It carries no fields. Receivers act on the type alone.
 */
public class CheckGroupsBarPreferences {
    // trigger to check user preferences for shown groups bar
}
