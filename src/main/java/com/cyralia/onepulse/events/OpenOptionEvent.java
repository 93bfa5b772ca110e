/*
 * Parcelable event wrapping one Demographics object, which may be null. It writes that object with
 * writeParcelable and reads it back with the Demographics class loader, which readParcelable uses
 * to create the object by its class name.
 */
package com.cyralia.onepulse.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.model.Demographics;

public class OpenOptionEvent implements Parcelable {

    private Demographics demographics;

    public OpenOptionEvent() {

    }

    public OpenOptionEvent(Demographics demographics) {
        this.demographics = demographics;
    }

    public Demographics getDemographics() {
        return demographics;
    }

    public void setDemographics(Demographics demographics) {
        this.demographics = demographics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes with flags 0 instead of the incoming flags; a null demographics is written as
        // null and comes back as null.
        dest.writeParcelable(this.demographics, 0);
    }

    protected OpenOptionEvent(Parcel in) {
        // Without a loader that can see Demographics, unmarshalling could fail to find the class.
        this.demographics = in.readParcelable(Demographics.class.getClassLoader());
    }

    public static final Parcelable.Creator<OpenOptionEvent> CREATOR = new Parcelable.Creator<OpenOptionEvent>() {
        @Override
        public OpenOptionEvent createFromParcel(Parcel source) {
            return new OpenOptionEvent(source);
        }

        @Override
        public OpenOptionEvent[] newArray(int size) {
            return new OpenOptionEvent[size];
        }
    };
}
