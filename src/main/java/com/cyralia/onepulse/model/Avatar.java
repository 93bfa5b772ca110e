package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's avatar, read from the wrapped "avatar" field: {"value": url, "max_size_mb": n}.
 * max_size_mb is the upload limit and defaults to 2 MB.
 */
public class Avatar implements IParsable<Avatar> {

    private static final float DEFAULT_MAX_SIZE_MB = 2f;

    private String url;
    private float maxSizeInMBytes = DEFAULT_MAX_SIZE_MB;

    public Avatar() {
    }

    public String getUrl() {
        return url;
    }

    /**
     * The server keeps one image per avatar, so every size shares the same address and the image
     * loader scales it.
     */
    public String getUrl(int sizePx) {
        return url;
    }

    public float getMaxSizeInMBytes() {
        return maxSizeInMBytes;
    }

    @Override
    public Avatar parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Avatar avatar = new Avatar();
            avatar.url = jsonObj.optString(VALUE);
            avatar.maxSizeInMBytes = (float) jsonObj.optDouble("max_size_mb", DEFAULT_MAX_SIZE_MB);
            return avatar;
        }
        return null;
    }

    @Override
    public ArrayList<Avatar> parseList(JSONObject jsonObj) {
        return null;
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
        dest.writeString(this.url);
        dest.writeFloat(this.maxSizeInMBytes);
    }

    protected Avatar(Parcel in) {
        this.url = in.readString();
        this.maxSizeInMBytes = in.readFloat();
    }

    public static final Parcelable.Creator<Avatar> CREATOR = new Parcelable.Creator<Avatar>() {
        @Override
        public Avatar createFromParcel(Parcel source) {
            return new Avatar(source);
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }
    };
}
