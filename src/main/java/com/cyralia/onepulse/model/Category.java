/*
 * A Parcelable category that holds a list of Group objects. parse reads id and name with optString
 * and hands the "groups" array to Group's keyed parseList. parseList reads the "categories" array
 * through OnePulseApi.parseItemsList. Parceling writes and reads the same three fields in the same
 * order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A category of groups. Its group list is never null: a category without "groups" has an empty
 * list.
 */
public class Category implements IParsable<Category> {

    private String id;
    private String name;
    private ArrayList<Group> groups;

    public Category() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    @Override
    public Category parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Category category = new Category();

            category.id = jsonObj.optString("id");
            category.name = jsonObj.optString("name");
            // Uses Group's keyed overload so that both model types share the same list parsing.
            category.groups = new Group().parseList(jsonObj, "groups");

            return category;
        }
        return null;
    }

    /**
     * Takes the "groups" object of a response and reads its "categories" array.
     */
    @Override
    public ArrayList<Category> parseList(JSONObject jsonObj) {
        // Unchecked cast of the helper's result; this.getClass() tells the helper which model type
        // to build.
        ArrayList<Category> list = (ArrayList<Category>) OnePulseApi.parseItemsList(jsonObj, "categories", this.getClass());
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
        dest.writeString(this.name);
        // Must stay third, after id and name, to match the read order in the Parcel constructor.
        dest.writeTypedList(this.groups);
    }

    protected Category(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Uses Group.CREATOR, so each group is rebuilt through Group's own Parcel constructor.
        this.groups = in.createTypedArrayList(Group.CREATOR);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
