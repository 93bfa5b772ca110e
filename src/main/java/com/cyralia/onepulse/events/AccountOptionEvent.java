/*
 * Event carrying an int id and an optional string array, made Parcelable so it can travel in a
 * Bundle or Intent. writeToParcel and the Parcel constructor handle the id first and the array
 * second, and both must keep that order.
 */
package com.cyralia.onepulse.events;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountOptionEvent implements Parcelable {

    private int id;
    private String[] data;

    public AccountOptionEvent(int id) {
        this.id = id;
    }

    /**
     * Varargs, so new AccountOptionEvent(3, "a", "b") stores a two-element array; the one-argument
     * constructor leaves data null.
     */
    public AccountOptionEvent(int id, String... data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String[] getData() {
        return data;
    }

    public void setData(String... data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // writeStringArray accepts null and createStringArray reads it back as null, so an event
        // built with only an id round-trips.
        dest.writeStringArray(this.data);
    }

    protected AccountOptionEvent(Parcel in) {
        this.id = in.readInt();
        this.data = in.createStringArray();
    }

    public static final Parcelable.Creator<AccountOptionEvent> CREATOR = new Parcelable.Creator<AccountOptionEvent>() {
        @Override
        public AccountOptionEvent createFromParcel(Parcel source) {
            return new AccountOptionEvent(source);
        }

        @Override
        public AccountOptionEvent[] newArray(int size) {
            return new AccountOptionEvent[size];
        }
    };
}
