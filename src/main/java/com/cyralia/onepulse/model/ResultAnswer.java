/*
 * Represents one answer's result read from a JSON object: its text, id, image, answer string, vote
 * count, percentage, average and score. PulseResult keeps a list of these and matches their ids
 * against the user's responses to find the picked answer. The same fields also travel through a
 * Parcel in a fixed order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResultAnswer implements IParsable<ResultAnswer> {
    private String text;
    private int count;
    /**
     * Read from the perc key, not from percent.
     */
    private double percent;
    /**
     * Compared by PulseResult.initCheckedAnswer with each ResultUserResponse id.
     */
    private String id;
    private String image;
    private double average;
    private double score;
    private String answer;

    @Override
    public ResultAnswer parse(final JSONObject jsonObject) {
        // A null input gives null; callers never get an empty instance back.
        if (jsonObject == null) {
            return null;
        }
        final ResultAnswer resultAnswer = new ResultAnswer();
        resultAnswer.setText(jsonObject.optString("text"));
        // Missing numbers default the way org.json does. optInt gives 0, and optDouble gives NaN,
        // so percent, average and score are NaN rather than 0 when their keys are absent.
        resultAnswer.setCount(jsonObject.optInt("count"));
        resultAnswer.setPercent(jsonObject.optDouble("perc"));
        resultAnswer.setId(jsonObject.optString("id"));
        resultAnswer.setImage(jsonObject.optString("image"));
        resultAnswer.setAverage(jsonObject.optDouble("average"));
        resultAnswer.setScore(jsonObject.optDouble("score"));
        resultAnswer.setAnswer(jsonObject.optString("answer"));

        return resultAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public ArrayList<ResultAnswer> parseList(final JSONObject jsonObject) {
        // Delegates to OnePulseApi.parseItemsList with the answers key and this class.
        return (ArrayList<ResultAnswer>) OnePulseApi.parseItemsList(jsonObject, "answers", getClass());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public ResultAnswer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.count);
        dest.writeDouble(this.percent);
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.answer);
        dest.writeDouble(this.average);
        dest.writeDouble(this.score);
    }

    protected ResultAnswer(Parcel in) {
        this.text = in.readString();
        this.count = in.readInt();
        this.percent = in.readDouble();
        this.id = in.readString();
        this.image = in.readString();
        this.answer = in.readString();
        this.average = in.readDouble();
        this.score = in.readDouble();
    }

    /**
     * Used by PulseResult's Parcel constructor to rebuild its answers list.
     */
    public static final Parcelable.Creator<ResultAnswer> CREATOR = new Parcelable.Creator<ResultAnswer>() {
        @Override
        public ResultAnswer createFromParcel(Parcel source) {
            return new ResultAnswer(source);
        }

        @Override
        public ResultAnswer[] newArray(int size) {
            return new ResultAnswer[size];
        }
    };
}
