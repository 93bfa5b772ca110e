/*
 * Immutable event carrying the ActivityModel to open, fixed at construction.
 */
package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.ActivityModel;

public class OpenPulseActivityEvent {

    private final ActivityModel model;

    public OpenPulseActivityEvent(ActivityModel model) {
        this.model = model;
    }

    public ActivityModel getModel() {
        return model;
    }
}
