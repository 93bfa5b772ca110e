/*
 * Holds the categories and featured groups read from a "groups" object, and answers lookups over
 * both. Group lookups scan featured groups first and then each category's groups in order,
 * returning the first match, so a group listed in several places resolves to its earliest
 * instance. getMyGroups uses that same ordering to list each member group once. size counts
 * categories plus one entry for the whole featured list.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsData implements IParsable<GroupsData> {

    /**
     * Null unless the JSON had a non-empty "categories" array.
     */
    private ArrayList<Category> categories;
    private ArrayList<Group> featured;

    public GroupsData() {
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Group> getFeatured() {
        return featured;
    }

    public void setFeatured(ArrayList<Group> featured) {
        this.featured = featured;
    }

    public boolean hasFeatured() {
        return featured != null && !featured.isEmpty();
    }

    public boolean hasCategories() {
        return categories != null && !categories.isEmpty();
    }

    public int size() {
        // With 3 categories and a non-empty featured list the count is 4, because the featured
        // list adds one no matter how many groups it holds.
        int count = 0;
        if(hasCategories()) {
            count += categories.size();
        }
        if(hasFeatured()) {
            count++;
        }
        return count;
    }

    /**
     * Returns null when nothing matches. Each group's id must be non-null, since equals is called
     * on it; a null groupId simply matches nothing.
     */
    public Group findGroupById(String groupId) {
        Group groupFound = null;
        if(hasFeatured()) {
            for (Group group: featured) {
                if(group.getId().equals(groupId)) {
                    return group;
                }
            }
        }
        if(hasCategories()) {
            for (int i = 0; i < categories.size(); i++) {
                // Assumes each category's getGroups returns a non-null list.
                for (Group group: categories.get(i).getGroups()) {
                    if(group.getId().equals(groupId)) {
                        return group;
                    }
                }
            }
        }
        return groupFound;
    }

    /**
     * Same search order as findGroupById, matching on code; each group's code must be non-null.
     */
    public Group findGroupByCode(String groupCode) {
        Group groupFound = null;
        if(hasFeatured()) {
            for (Group group: featured) {
                if(group.getCode().equals(groupCode)) {
                    return group;
                }
            }
        }
        if(hasCategories()) {
            for (int i = 0; i < categories.size(); i++) {
                for (Group group: categories.get(i).getGroups()) {
                    if(group.getCode().equals(groupCode)) {
                        return group;
                    }
                }
            }
        }
        return groupFound;
    }

    /**
     * Searches categories only; featured groups have no category entry here.
     */
    public Category findCategoryById(String categoryId) {
        Category catFound = null;
        if(hasCategories()) {
            for (Category category: categories) {
                if(category.getId().equals(categoryId)) {
                    return category;
                }
            }
        }
        return catFound;
    }

    /**
     * A member group listed both as featured and in a category is added once, as its featured
     * instance. The order is featured first, then categories in order.
     */
    public ArrayList<Group> getMyGroups() {
        ArrayList<Group> myGroups = new ArrayList<Group>();
        if(hasFeatured()) {
            for (Group group: featured) {
                if(group.isMember()) {
                    myGroups.add(group);
                }
            }
        }

        if(hasCategories()) {
            for (int i = 0; i < categories.size(); i++) {
                for (Group group: categories.get(i).getGroups()) {
                    // The identity test also drops repeats between categories: a group seen first
                    // in an earlier category makes later copies fail the test. Each check rescans
                    // from the start, so the cost grows with the square of the group count.
                    if(group.isMember() && findGroupById(group.getId()) == group) {
                        myGroups.add(group);
                    }
                }
            }
        }
        return myGroups;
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
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.featured);
    }

    /**
     * An empty list on the write side comes back empty, and a null one comes back null.
     */
    protected GroupsData(Parcel in) {
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.featured = in.createTypedArrayList(Group.CREATOR);

    }

    public static final Parcelable.Creator<GroupsData> CREATOR = new Parcelable.Creator<GroupsData>() {
        @Override
        public GroupsData createFromParcel(Parcel source) {
            return new GroupsData(source);
        }

        @Override
        public GroupsData[] newArray(int size) {
            return new GroupsData[size];
        }
    };

    @Override
    public GroupsData parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            JSONObject groupsObj = jsonObj.optJSONObject("groups");
            if (groupsObj != null) {
                GroupsData groupsData = new GroupsData();

                // Lists are set only when their arrays are non-empty, so an empty array leaves the
                // field null and hasCategories or hasFeatured false.
                if(isDataAvailable(groupsObj, "categories")) {
                    // Category.parseList gets the whole groups object, while Group.parseList is
                    // told which key to read.
                    groupsData.setCategories(new Category().parseList(groupsObj));
                }

                if(isDataAvailable(groupsObj, "featured")) {
                    groupsData.setFeatured(new Group().parseList(groupsObj, "featured"));
                }

                return groupsData;
            }
        }

        return null;
    }

    /**
     * True only when the key exists and holds a non-empty JSONArray; a key holding any other value
     * gives false.
     */
    private boolean isDataAvailable(JSONObject jsonObj, String objName) {
        boolean dataAvailable = false;
        if(jsonObj.has(objName)) {
            JSONArray categoryArr = jsonObj.optJSONArray(objName);
            if(categoryArr != null && categoryArr.length() > 0) {
                dataAvailable = true;
            }

        }
        return dataAvailable;
    }

    @Override
    public ArrayList<GroupsData> parseList(JSONObject jsonObj) {
        return null;
    }

}
