/*
 * Holds a rating scale read from the server, with its minimum, maximum, step and current value,
 * plus the wrapper's data token. It travels between Android components as a Parcelable. parse
 * fills the scale from the nested data object, and toJSONObject sends back only the chosen value.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PulseRating implements IParsable<PulseRating> {
    /**
     * Key for the current value when reading. toJSONObject writes the value under "value" instead.
     */
    public static final String RATING_VALUE = "rating_value";

    private int min;
    private int max;
    private int step;
    private int value;
    private String dataToken;

    public PulseRating() {
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    @Override
    public PulseRating parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PulseRating pulseRating = new PulseRating();

        pulseRating.setDataToken(json.optString("data_token"));
        JSONObject jsonData = json.optJSONObject("data");
        // Without a data object the rating keeps only its token, with min, max, step and value all
        // 0. The same zeros appear for any key missing inside data.
        if (jsonData == null) {
            return pulseRating;
        }
        pulseRating.setMin(jsonData.optInt("rating_min"));
        pulseRating.setMax(jsonData.optInt("rating_max"));
        pulseRating.setStep(jsonData.optInt("rating_step"));
        pulseRating.setValue(jsonData.optInt(RATING_VALUE));

        return pulseRating;
    }

    @Override
    public ArrayList<PulseRating> parseList(JSONObject json) {
        // Returns null for any input; ratings are read one at a time through parse.
        return null;
    }

    /**
     * The payload holds just the value: a value of 4 gives {"value":4}. The token and scale are
     * not included.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("value", this.value);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: min, max, step, value,
        // then token.
        dest.writeInt(this.min);
        dest.writeInt(this.max);
        dest.writeInt(this.step);
        dest.writeInt(this.value);
        dest.writeString(this.dataToken);
    }

    protected PulseRating(Parcel in) {
        this.min = in.readInt();
        this.max = in.readInt();
        this.step = in.readInt();
        this.value = in.readInt();
        this.dataToken = in.readString();
    }

    public static final Parcelable.Creator<PulseRating> CREATOR = new Parcelable.Creator<PulseRating>() {
        @Override
        public PulseRating createFromParcel(Parcel source) {
            return new PulseRating(source);
        }

        @Override
        public PulseRating[] newArray(int size) {
            return new PulseRating[size];
        }
    };
}
