/*
 * Generic event carrying a list item model of type T; the no-argument constructor leaves it null
 * until setModel is called.
 */
package com.cyralia.onepulse.events;

public class OpenListItemEvent<T> {
    private T model;

    public OpenListItemEvent(T model) {
        this.model = model;
    }

    public OpenListItemEvent() {
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
