/*
 * Holds one answer option of a demographic question and moves it between three forms: parse and
 * parseList build options from JSON, getInJSON writes one back, and the Parcelable members carry
 * it between Android components. clone gives a separate object whose selected flag can change
 * without touching the source, while both copies share the same token and text strings.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer option of a demographic question: {"option_token": t, "text": s, "selected": bool},
 * listed under "options". getInJSON writes the same shape back.
 */
public class Option implements IParsable<Option>, Cloneable {

    /**
     * Read only by getInJSON and the parcel methods; no getter exposes it.
     */
    private String optionToken;
    private String text;
    private boolean selected;

    public Option() {
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public JSONObject getInJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("option_token", optionToken);
        jsonObject.put("text", text);
        jsonObject.put("selected", selected);
        return jsonObject;
    }

    @Override
    public Option clone() {
        try {
            // A shallow copy: the two String fields are shared references and selected is copied
            // by value; Object.clone cannot throw here because the class implements Cloneable.
            return (Option) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Option parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Option option = new Option();
            option.optionToken = jsonObj.optString("option_token");
            option.text = jsonObj.optString("text");
            option.selected = jsonObj.optBoolean("selected");
            return option;
        }
        return null;
    }

    @Override
    public ArrayList<Option> parseList(JSONObject jsonObj) {
        ArrayList<Option> list = (ArrayList<Option>) OnePulseApi.parseItemsList(jsonObj, "options", this.getClass());
        return list;
    }

    @Override
    public String toString() {
        return "Option{" + text + (selected ? ", selected" : "") + '}';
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
        // Fields are written in the same order the Parcel constructor reads them back; changing
        // one side alone shifts every later value.
        dest.writeString(this.optionToken);
        dest.writeString(this.text);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected Option(Parcel in) {
        this.optionToken = in.readString();
        this.text = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
