/*
 * Describes one demographic question: text, type, category, image, a list of options and optional
 * min/max bounds. parseList walks the array at "demographics" then "data" and calls parse on each
 * element. parse reads the plain strings, then hands either the element's nested "values" object
 * or the element itself to getValues, which reads the "rules" string into min and max and builds
 * the option list through Option.parseList. Instances travel as Parcelables in a fixed field order
 * that differs from declaration order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Demographics implements IParsable<Demographics> {
    private static final String TAG = Demographics.class.getSimpleName();
    private String question;
    private String text;
    private String type;
    private String category;
    private String imageUrl;
    /**
     * Filled by Option.parseList from whichever object held the rules, the nested "values" object
     * or the element itself.
     */
    private ArrayList<Option> values;
    /**
     * min and max stay 0 unless the rules string contains "|".
     */
    private int min;
    private int max;
    private String rules;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<Option> getValues() {
        return values;
    }

    public void setValues(ArrayList<Option> values) {
        this.values = values;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Demographics() {
    }

    @Override
    public Demographics parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Demographics demographics = new Demographics();
            demographics.setText(jsonObj.optString("text"));
            demographics.setType(jsonObj.optString("type"));
            demographics.setCategory(jsonObj.optString("category"));
            demographics.setImageUrl(jsonObj.optString("image_url"));
            demographics.setQuestion(jsonObj.optString("question"));

            // Rules and options are read from the nested "values" object when present, otherwise
            // from the top-level element.
            JSONObject jsonObjValues = jsonObj.optJSONObject("values");
            if (jsonObjValues != null) {
                JSONObject jsonObject = jsonObjValues;
                getValues(demographics, jsonObject);
            } else {
                getValues(demographics, jsonObj);
            }

            return demographics;
        }
        return null;
    }

    /**
     * Writes into the given instance and returns nothing. Given rules "min:1|max:3", the tokens
     * are "min:1" and "max:3", and the part after ":" in each gives min 1 and max 3. Only the
     * first two tokens are read and the label before ":" is not checked, so position alone decides
     * which is min. A token with no ":" or a non-integer after it makes parse throw.
     */
    private void getValues(Demographics demographics, JSONObject jsonObjValues) {
        String rules = jsonObjValues.optString("rules");
        if (!TextUtils.isEmpty(rules)) {
            demographics.setRules(rules);
            if (rules.contains("|")) {
                StringTokenizer st = new StringTokenizer(rules, "|");
                String minToken = st.nextToken();
                demographics.setMin(Integer.parseInt(minToken.split(":")[1]));
                String maxToken = st.nextToken();
                demographics.setMax(Integer.parseInt(maxToken.split(":")[1]));
            }
        }
        // Runs whether or not rules were found, so values is always whatever Option.parseList
        // returns for this object.
        demographics.setValues((new Option()).parseList(jsonObjValues));
    }

    @Override
    public ArrayList<Demographics> parseList(JSONObject jsonObj) {
        ArrayList<Demographics> demographicsList = new ArrayList<Demographics>();

        JSONObject data = jsonObj.optJSONObject("demographics");
        if (data != null) {
            JSONArray dataArray = data.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                Log.d(TAG, "Demographics count: " + dataArray.length());
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        demographicsList.add(parse(dataArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return demographicsList;
        }

        return null;
    }

    @Override
    public String toString() {
        return "Demographics{" +
                "text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", category='" + category + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", values=" + values +
                ", min=" + min +
                ", max=" + max +
                ", rules='" + rules + '\'' +
                ", question='" + question + '\'' +
                '}';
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
        dest.writeString(this.text);
        dest.writeString(this.type);
        dest.writeString(this.category);
        dest.writeString(this.imageUrl);
        // writeTypedList writes a count before the items, which createTypedArrayList with
        // Option.CREATOR reads back.
        dest.writeTypedList(this.values);
        dest.writeInt(this.min);
        dest.writeInt(this.max);
        dest.writeString(this.rules);
        dest.writeString(this.question);
    }

    /**
     * Mirrors writeToParcel field for field; CREATOR calls it to unparcel.
     */
    protected Demographics(Parcel in) {
        this.text = in.readString();
        this.type = in.readString();
        this.category = in.readString();
        this.imageUrl = in.readString();
        this.values = in.createTypedArrayList(Option.CREATOR);
        this.min = in.readInt();
        this.max = in.readInt();
        this.rules = in.readString();
        this.question = in.readString();
    }

    public static final Parcelable.Creator<Demographics> CREATOR = new Parcelable.Creator<Demographics>() {
        @Override
        public Demographics createFromParcel(Parcel source) {
            return new Demographics(source);
        }

        @Override
        public Demographics[] newArray(int size) {
            return new Demographics[size];
        }
    };
}
