/*
 * Contract for Parcelable models that build new instances from JSON, singly or as lists.
 */
package com.cyralia.onepulse.model;

import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public interface IParsable<T> extends Parcelable {
    String VALUE = "value";

    public T parse(JSONObject jsonObj);
    public ArrayList<T> parseList(JSONObject jsonObj);
}
