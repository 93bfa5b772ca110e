/*
 * Turns a JSON object of feature switches into five booleans and also keeps the source object
 * itself for later lookups. A switch is on only when its key holds the integer 1. When parceled,
 * the booleans go out as bytes and the JSON object as its string form, which the Parcel
 * constructor parses back into a new object.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Feature implements IParsable<Feature> {

    private boolean showGroups;
    private boolean showAgreementMap;
    private boolean showPayPal;
    private boolean showAirtime;
    private boolean showPulseCode;
    /**
     * The object passed to parse, stored by reference, so later changes to it through
     * getFeatureJSON are visible here.
     */
    private JSONObject featureJSON;

    public Feature() {
    }

    public boolean isShowGroups() {
        return showGroups;
    }

    public void setShowGroups(boolean showGroups) {
        this.showGroups = showGroups;
    }

    public boolean isShowAgreementMap() {
        return showAgreementMap;
    }

    public void setShowAgreementMap(boolean showAgreementMap) {
        this.showAgreementMap = showAgreementMap;
    }

    public boolean isShowPayPal() {
        return showPayPal;
    }

    public void setShowPayPal(boolean showPayPal) {
        this.showPayPal = showPayPal;
    }

    public boolean isShowAirtime() {
        return showAirtime;
    }

    public void setShowAirtime(boolean showAirtime) {
        this.showAirtime = showAirtime;
    }

    public boolean isShowPulseCode() {
        return showPulseCode;
    }

    public void setShowPulseCode(boolean showPulseCode) {
        this.showPulseCode = showPulseCode;
    }

    public JSONObject getFeatureJSON() {
        return featureJSON;
    }

    public void setFeatureJSON(JSONObject featureJSON) {
        this.featureJSON = featureJSON;
    }

    @Override
    public Feature parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Feature feature = new Feature();

            // optInt returns 0 for a missing key, so absent switches are off, and a value of 2 is
            // also off.
            feature.setShowGroups(jsonObj.optInt("groups") == 1);
            feature.setShowAgreementMap(jsonObj.optInt("agreement_map") == 1);
            feature.setShowAirtime(jsonObj.optInt("airtime_payout") == 1);
            feature.setShowPayPal(jsonObj.optInt("paypal_payout") == 1);
            feature.setShowPulseCode(jsonObj.optInt("pulse_code") == 1);
            // The same object that was parsed is stored, which the Parcel round trip later
            // replaces with a reparsed copy.
            feature.setFeatureJSON(jsonObj);

            return feature;
        }
        return null;
    }

    @Override
    public ArrayList<Feature> parseList(JSONObject jsonObj) {
        return null;
    }

    @Override
    public String toString() {
        return "Feature{" +
                "showGroups=" + showGroups +
                ", showAgreementMap=" + showAgreementMap +
                ", showPayPal=" + showPayPal +
                ", showAirtime=" + showAirtime +
                ", showPulseCode=" + showPulseCode +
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
        // Each boolean is written as byte 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.showGroups ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showAgreementMap ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showPayPal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showAirtime ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showPulseCode ? (byte) 1 : (byte) 0);
        dest.writeString(this.featureJSON.toString());
    }

    /**
     * Reads the five bytes in the order they were written, then the JSON string.
     */
    protected Feature(Parcel in) {
        this.showGroups = in.readByte() != 0;
        this.showAgreementMap = in.readByte() != 0;
        this.showPayPal = in.readByte() != 0;
        this.showAirtime = in.readByte() != 0;
        this.showPulseCode = in.readByte() != 0;
        try {
            // Produces a new JSONObject, not the instance held before parceling; if parsing
            // throws, featureJSON is left null.
            this.featureJSON = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            return new Feature(source);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
