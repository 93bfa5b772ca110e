/*
 * A Parcelable group that is parsed from JSON with optString and optBoolean, so missing keys give
 * "" or false and never throw. The keyed parseList lets Category read groups from its own array
 * key. The colour is kept as text and only turned into a colour int when getParsedColor is called.
 * writeToParcel and the Parcel constructor handle the nine fields in one fixed order.
 */
package com.cyralia.onepulse.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A group (community). Joining goes by its code and leaving by its data token, which the server
 * sends only to members.
 */
public class Group implements IParsable<Group> {

    private String id;
    private String code;
    private String name;
    private String description;
    private String image;
    private String color;
    private boolean member;
    private boolean privateGroup;
    private String dataToken;

    public Group() {
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getDataToken() {
        return dataToken;
    }

    public boolean isMember() {
        return member;
    }

    public boolean isPrivate() {
        return privateGroup;
    }

    /**
     * The "color" text (e.g. "#7B1FA2") as a colour int. Missing or unreadable text gives light
     * grey.
     */
    public int getParsedColor() {
        try {
            // Parsing on each call means a bad value costs nothing until the colour is needed.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            // Catching RuntimeException covers every way parseColor can fail on missing or
            // malformed text.
            return Color.LTGRAY;
        }
    }

    @Override
    public Group parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Group group = new Group();

            group.id = jsonObj.optString("id");
            group.code = jsonObj.optString("code");
            group.name = jsonObj.optString("name");
            group.description = jsonObj.optString("description");
            group.image = jsonObj.optString("image");
            group.color = jsonObj.optString("color");
            // optBoolean returns false when the key is missing, so a group without "is_member"
            // counts as not joined.
            group.member = jsonObj.optBoolean("is_member");
            group.privateGroup = jsonObj.optBoolean("is_private");
            // Absent for non-members, so it reads as "".
            group.dataToken = jsonObj.optString("data_token");

            return group;
        }
        return null;
    }

    @Override
    public ArrayList<Group> parseList(JSONObject jsonObj) {
        // The interface method fixes the key to "groups"; callers with another array name use the
        // overload below.
        return parseList(jsonObj, "groups");
    }

    public ArrayList<Group> parseList(JSONObject jsonObj, String arrayKey) {
        // Unchecked cast of the shared helper's result, with the class passed in so the helper
        // knows which model to build.
        ArrayList<Group> list = (ArrayList<Group>) OnePulseApi.parseItemsList(jsonObj, arrayKey, this.getClass());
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
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.image);
        dest.writeString(this.color);
        // A boolean is written as byte 1 or 0 and read back as != 0, so any non-zero byte reads as
        // true.
        dest.writeByte(this.member ? (byte) 1 : (byte) 0);
        dest.writeByte(this.privateGroup ? (byte) 1 : (byte) 0);
        // The write order here must match the reads in the constructor below field for field, or
        // every later field reads the wrong value.
        dest.writeString(this.dataToken);
    }

    protected Group(Parcel in) {
        this.id = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        this.color = in.readString();
        this.member = in.readByte() != 0;
        this.privateGroup = in.readByte() != 0;
        this.dataToken = in.readString();
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
