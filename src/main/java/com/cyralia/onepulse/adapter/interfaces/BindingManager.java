package com.cyralia.onepulse.adapter.interfaces;

/**
 * A view holder that fills its views from one model. Some adapters pass null for rows with no
 * model.
 */
public interface BindingManager<T> {
    void bindContent(T data);
}
