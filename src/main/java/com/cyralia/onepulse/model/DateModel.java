/*
 * Holds a date string with a numeric timezone type and a timezone name, read from one JSON object
 * and passed between components as a Parcelable. parse returns a new instance, and the Parcel
 * layout is date, int, timezone, in that order on both sides.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class DateModel implements IParsable<DateModel> {
    private String date;
    private int timezoneType;
    private String timezone;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimezoneType() {
        return timezoneType;
    }

    public void setTimezoneType(int timezoneType) {
        this.timezoneType = timezoneType;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public DateModel() {
    }

    @Override
    public DateModel parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            DateModel dateModel = new DateModel();
            dateModel.setDate(jsonObj.optString("date"));
            // optInt yields 0 when "timezone_type" is absent or not numeric.
            dateModel.setTimezoneType(jsonObj.optInt("timezone_type"));
            dateModel.setTimezone(jsonObj.optString("timezone"));
            return dateModel;
        }
        return null;
    }

    @Override
    public ArrayList<DateModel> parseList(JSONObject jsonObj) {
        return null;
    }

    @Override
    public String toString() {
        return "DateModel{" +
                "date='" + date + '\'' +
                ", timezoneType=" + timezoneType +
                ", timezone='" + timezone + '\'' +
                '}';
    }


    /**
     * Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.timezoneType);
        dest.writeString(this.timezone);
    }

    /**
     * Private, so CREATOR is the only way to build an instance from a Parcel.
     */
    private DateModel(Parcel in) {
        this.date = in.readString();
        this.timezoneType = in.readInt();
        this.timezone = in.readString();
    }

    public static final Parcelable.Creator<DateModel> CREATOR = new Parcelable.Creator<DateModel>() {
        @Override
        public DateModel createFromParcel(Parcel source) {
            return new DateModel(source);
        }

        @Override
        public DateModel[] newArray(int size) {
            return new DateModel[size];
        }
    };
}
