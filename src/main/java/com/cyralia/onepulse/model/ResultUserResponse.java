/*
 * Represents one of the user's own responses to a question, read from a JSON object: the chosen
 * answer's id, text and image, plus a rank and a numeric value. PulseResult keeps a list of these
 * and compares their ids with answer ids. The fields also round-trip through a Parcel.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResultUserResponse implements IParsable<ResultUserResponse> {
    /**
     * Filled from the answer_id key, so it names an answer; PulseResult.initCheckedAnswer compares
     * it against ResultAnswer ids.
     */
    private String id;
    private String text;
    private int rank;
    private double value;
    private String image;

    public ResultUserResponse() {
    }

    @Override
    public ResultUserResponse parse(final JSONObject jsonObject) {
        // Returns null for a null object.
        if (jsonObject == null) {
            return null;
        }
        final ResultUserResponse reslutUserResponse = new ResultUserResponse();
        reslutUserResponse.setId(jsonObject.optString("answer_id"));
        reslutUserResponse.setText(jsonObject.optString("answer_text"));
        // An absent rank becomes 0 and an absent value becomes NaN, following optInt and
        // optDouble.
        reslutUserResponse.setRank(jsonObject.optInt("rank"));
        reslutUserResponse.setValue(jsonObject.optDouble("value"));
        reslutUserResponse.setImage(jsonObject.optString("answer_image"));

        return reslutUserResponse;
    }

    @Override
    public ArrayList<ResultUserResponse> parseList(final JSONObject jsonObject) {
        // Delegates to OnePulseApi.parseItemsList with the user_response key and this class.
        return (ArrayList<ResultUserResponse>) OnePulseApi.parseItemsList(jsonObject, "user_response", getClass());
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeInt(this.rank);
        dest.writeDouble(this.value);
        dest.writeString(this.image);
    }

    protected ResultUserResponse(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.rank = in.readInt();
        this.value = in.readDouble();
        this.image = in.readString();
    }

    /**
     * Used by PulseResult's Parcel constructor to rebuild its userResponses list.
     */
    public static final Parcelable.Creator<ResultUserResponse> CREATOR = new Parcelable.Creator<ResultUserResponse>() {
        @Override
        public ResultUserResponse createFromParcel(Parcel source) {
            return new ResultUserResponse(source);
        }

        @Override
        public ResultUserResponse[] newArray(int size) {
            return new ResultUserResponse[size];
        }
    };
}
