/*
 * Holds the paging state of a paged server response and carries it between Android components as a
 * Parcelable. parse builds it from JSON, and the Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Pagination implements IParsable<Pagination> {

    private int perPage;
    private int lastPage;
    private int currentPage;

    public Pagination() {

    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes currentPage, lastPage, perPage in that order, which differs from the field
        // declaration order; the Parcel constructor must read them in this same order.
        dest.writeInt(currentPage);
        dest.writeInt(lastPage);
        dest.writeInt(perPage);
    }

    protected Pagination(Parcel in) {
        currentPage = in.readInt();
        lastPage = in.readInt();
        perPage = in.readInt();
    }

    @Override
    public Pagination parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            Pagination pagination = new Pagination();
            // Missing page fields default to 1, so a response without paging reads as page 1 of 1;
            // per_page falls back to 0.
            pagination.setCurrentPage(jsonObject.optInt("current_page", 1));
            pagination.setLastPage(jsonObject.optInt("last_page", 1));
            pagination.setPerPage(jsonObject.optInt("per_page"));
            return pagination;
        }
        return null;
    }

    @Override
    public ArrayList<Pagination> parseList(JSONObject jsonResults) {
        // Paging is a single object, so no list form is built and callers always get null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Pagination> CREATOR = new Parcelable.Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}
