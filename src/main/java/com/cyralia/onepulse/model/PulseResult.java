/*
 * Holds one question's result built from a JSON object: the question id, format and text, the list
 * of answers, the list of the user's own responses, and the index of the answer the user picked.
 * parse fills the fields and then calls initCheckedAnswer, which needs both lists already set. The
 * same state can also travel through a Parcel, where checkedAnswer is carried as a stored int
 * instead of being recomputed.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PulseResult implements IParsable<PulseResult>, Cloneable {

    /**
     * Index into answers of the first answer the user responded to, or 0 when none matched.
     */
    private int checkedAnswer;
    private String id;
    private String format;
    private String text;
    private List<ResultAnswer> answers;
    private List<ResultUserResponse> userResponses;

    @Override
    public PulseResult parse(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        final PulseResult pulseResult = new PulseResult();
        pulseResult.setFormat(jsonObject.optString("question_format"));
        pulseResult.setText(jsonObject.optString("question_text"));
        pulseResult.setId(jsonObject.optString("question_id"));
        pulseResult.setAnswers((List) OnePulseApi.parseItemsList(jsonObject, ResultAnswer.class));
        pulseResult.setUserResponses((List) OnePulseApi.parseItemsList(jsonObject, ResultUserResponse.class));
        // Must come after both list setters, because it reads answers and userResponses and fails
        // if either list is null.
        pulseResult.initCheckedAnswer();

        return pulseResult;
    }

    /**
     * Walks the answers in order and, for each one, every user response, stopping at the first
     * answer whose id equals a response id. A ResultUserResponse id comes from its answer_id key.
     * Example: answer ids a, b, c with one response for c gives 2. With no match the index falls
     * back to 0, which is the same value a match on the first answer gives.
     */
    public void initCheckedAnswer() {
        final List<ResultAnswer> answers = getAnswers();
        final List<ResultUserResponse> userResponses = getUserResponses();

        for (int i = 0; i < answers.size(); i++) {
            ResultAnswer answer = answers.get(i);
            for (ResultUserResponse response : userResponses) {
                if (answer.getId().equals(response.getId())) {
                    checkedAnswer = i;
                    return;
                }
            }

        }
        checkedAnswer = 0;
    }

    @Override
    public ArrayList<PulseResult> parseList(final JSONObject jsonObject) {
        // Delegates to OnePulseApi.parseItemsList with the results key and this class.
        return (ArrayList<PulseResult>) OnePulseApi.parseItemsList(jsonObject, "results", getClass());
    }

    public int getCheckedAnswer() {
        return checkedAnswer;
    }

    public void setCheckedAnswer(int checkedAnswer) {
        this.checkedAnswer = checkedAnswer;
    }

    public List<ResultUserResponse> getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(List<ResultUserResponse> userResponses) {
        this.userResponses = userResponses;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<ResultAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ResultAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.format);
        dest.writeString(this.text);
        dest.writeTypedList(this.answers);
        dest.writeTypedList(this.userResponses);
        dest.writeInt(this.checkedAnswer);
    }

    public PulseResult() {
    }

    protected PulseResult(Parcel in) {
        this.id = in.readString();
        this.format = in.readString();
        this.text = in.readString();
        this.answers = in.createTypedArrayList(ResultAnswer.CREATOR);
        this.userResponses = in.createTypedArrayList(ResultUserResponse.CREATOR);
        this.checkedAnswer = in.readInt();
    }

    public static final Parcelable.Creator<PulseResult> CREATOR = new Parcelable.Creator<PulseResult>() {
        @Override
        public PulseResult createFromParcel(Parcel source) {
            return new PulseResult(source);
        }

        @Override
        public PulseResult[] newArray(int size) {
            return new PulseResult[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
