/*
 * Builds the Authorization header for requests: parse reads a prefix from JSON and appends the
 * access token that PreferencesHelper restores, and get wraps the result in a single-entry map.
 * The value is parceled as one string.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyralia.onepulse.api.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Headers implements IParsable<Headers> {

    private String authorization;

    public Headers() {
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public Headers parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Headers headers = new Headers();
            headers.setAuthorization(jsonObj.optString("Authorization"));
            if(!TextUtils.isEmpty(headers.getAuthorization())) {
                // The token is appended only when the prefix is non-empty, and with no separator
                // added, so the prefix must end with its own space or delimiter; a missing key
                // leaves an empty value with no token.
                headers.setAuthorization(headers.getAuthorization() + PreferencesHelper.restoreAccessToken());
            }
            return headers;
        }
        return null;
    }

    @Override
    public ArrayList<Headers> parseList(JSONObject jsonObj) {
        return null;
    }

    /**
     * Builds a new map on each call; on an instance from the no-arg constructor the value is null.
     */
    public HashMap<String, String> get() {
        HashMap<String, String> headers = new HashMap();
        headers.put("Authorization", getAuthorization());
        return headers;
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
        dest.writeString(this.authorization);
    }

    protected Headers(Parcel in) {
        this.authorization = in.readString();
    }

    public static final Parcelable.Creator<Headers> CREATOR = new Parcelable.Creator<Headers>() {
        @Override
        public Headers createFromParcel(Parcel source) {
            return new Headers(source);
        }

        @Override
        public Headers[] newArray(int size) {
            return new Headers[size];
        }
    };
}
