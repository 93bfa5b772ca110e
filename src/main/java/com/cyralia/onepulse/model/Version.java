/*
 * Holds the minimum app version and store link from a version JSON object, and passes those two
 * values through a Parcel. parse fills a new Version from the top-level keys min_version and
 * app_store_url, keeping the raw JSON text as well.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Version implements IParsable<Version> {
    private String versionJSON;
    private String appVersion;
    private String appStoreUrl;

    public Version() {
    }

    public String getVersionJSON() {
        return versionJSON;
    }

    public void setVersionJSON(String versionJSON) {
        this.versionJSON = versionJSON;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    private void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    @Override
    public Version parse(JSONObject object) {
        // Builds a new Version and returns null only when object is null.
        if(object == null)
            return null;

        Version version = new Version();
        version.setVersionJSON(object.toString());

        // optString yields an empty string for a missing key, so appVersion becomes "" rather than
        // staying null. The min_version value is what lands in appVersion.
        if(object.optString("min_version") != null){
            version.setAppVersion(object.optString("min_version"));
        }

        if(object.optString("app_store_url") != null){
            version.setAppStoreUrl(object.optString("app_store_url"));
        }

        return version;
    }

    /**
     * Always returns null.
     */
    public ArrayList<Version> parseList(JSONObject object) {
        return null;
    }

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    /**
     * Reads the two strings in the order writeToParcel writes them. versionJSON is not in the
     * parcel, so it stays null here.
     */
    protected Version(Parcel in) {
        appVersion = in.readString();
        appStoreUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersion);
        dest.writeString(appStoreUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
