package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Country names for the dial-code spinner. Position i is country i of countries.json, whose
 * callingCode the spinner's listener reads. The row layouts must have a TextView as root.
 */
public class CountryDialCodesAdapter extends ArrayAdapter<String> {

    public CountryDialCodesAdapter(Context context, int resource, List<String> countryNames) {
        super(context, resource, countryNames);
    }
}
