/*
 * Holds one friend entry: display name, avatar, experience points and generated earnings, all kept
 * as strings. parse builds a new instance from a single JSON object, while parseList passes the
 * "friends" key and this class to OnePulseApi.parseItemsList. The Parcel layout is the four
 * strings in declaration order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class Friend implements IParsable<Friend> {

    private String name;
    private String avatar;
    /**
     * Kept as strings, so a missing key gives an empty string rather than 0.
     */
    private String expPoints;
    private String generatedEarnings;

    public Friend() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExpPoints() {
        return expPoints;
    }

    public void setExpPoints(String expPoints) {
        this.expPoints = expPoints;
    }

    public String getGeneratedEarnings() {
        return generatedEarnings;
    }

    public void setGeneratedEarnings(String generatedEarnings) {
        this.generatedEarnings = generatedEarnings;
    }

    @Override
    public Friend parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Friend friend = new Friend();

            friend.setName(jsonObj.optString("display_name"));
            friend.setAvatar(jsonObj.optString("avatar"));
            friend.setExpPoints(jsonObj.optString("exp_points"));
            friend.setGeneratedEarnings(jsonObj.optString("generated_earnings"));

            return friend;
        }
        return null;
    }

    @Override
    public ArrayList<Friend> parseList(JSONObject jsonObj) {
        ArrayList<Friend> list = (ArrayList<Friend>) OnePulseApi.parseItemsList(jsonObj, "friends", this.getClass());
        return list;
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
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.expPoints);
        dest.writeString(this.generatedEarnings);
    }

    protected Friend(Parcel in) {
        this.name = in.readString();
        this.avatar = in.readString();
        this.expPoints = in.readString();
        this.generatedEarnings = in.readString();
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
