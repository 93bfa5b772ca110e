/*
 * Keeps a region's settings read from one JSON object: base URL, terms, privacy policy URL,
 * country code and a validity score, plus the whole source object kept as a string. parse builds a
 * fresh instance and leaves the receiver untouched. The same fields can also be passed through a
 * Parcel.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Region implements IParsable<Region> {

    private String baseUrl;
    private String terms;
    private String privacyPolicyUrl;
    private String countryCode;
    private int validityScore;

    /**
     * Full JSON text of the object parse was given, stored before any field is read.
     */
    private String regionJSON;

    @Override
    public Region parse(final JSONObject jsonObject) {
        // A null input gives null, not an empty Region.
        if (jsonObject == null) {
            return null;
        } else {
            final Region region = new Region();
            region.setRegionJSON(jsonObject.toString());
            if (jsonObject.optString("base_url") != null) {
                region.setBaseUrl(jsonObject.optString("base_url"));
            }
            if (jsonObject.optString("terms") != null) {
                region.setTerms(jsonObject.optString("terms"));
            }
            if (jsonObject.optString("privacy_policy_url") != null) {
                region.setPrivacyPolicyUrl(jsonObject.optString("privacy_policy_url"));
            }
            if (jsonObject.optString("country_code") != null) {
                region.setCountryCode(jsonObject.optString("country_code"));
            }
            // optInt yields 0 when validity_score is absent or not a number, so 0 also stands for
            // a missing score.
            region.setValidityScore(jsonObject.optInt("validity_score"));
            return region;
        }

    }

    @Override
    public ArrayList<Region> parseList(final JSONObject jsonObject) {
        // Returns null for any input, so a caller cannot get a Region list from here.
        return null;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getValidityScore() {
        return validityScore;
    }

    public void setValidityScore(int validityScore) {
        this.validityScore = validityScore;
    }

    public String getRegionJSON() {
        return regionJSON;
    }

    public void setRegionJSON(String regionJSON) {
        this.regionJSON = regionJSON;
    }

    public Region() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.baseUrl);
        dest.writeString(this.terms);
        dest.writeString(this.privacyPolicyUrl);
        dest.writeString(this.countryCode);
        dest.writeInt(this.validityScore);
        dest.writeString(this.regionJSON);
    }

    /**
     * Reads in the same order writeToParcel writes; any mismatch shifts every later value.
     */
    protected Region(Parcel in) {
        this.baseUrl = in.readString();
        this.terms = in.readString();
        this.privacyPolicyUrl = in.readString();
        this.countryCode = in.readString();
        this.validityScore = in.readInt();
        this.regionJSON = in.readString();
    }

    /**
     * Lets Android rebuild Regions, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
