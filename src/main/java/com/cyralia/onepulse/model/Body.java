/*
 * Holds one question-and-answer payload read from a JSON object and carried between Android
 * components as a Parcelable. parse never fills the instance it is called on: it builds and
 * returns a new Body, so callers use a throwaway instance as a factory, as this class does with
 * PulseResult. The nested result is parsed by PulseResult and parceled with it, and writeToParcel
 * must write fields in exactly the order the Parcel constructor reads them.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Body implements IParsable<Body> {

    private String questionType;
    private String questionText;
    /**
     * Set from optDouble, so a missing or non-numeric "question_fact" leaves NaN here, not 0.
     */
    private double questionFact;
    private String answerText;
    /**
     * Holds whatever PulseResult.parse returns for the "question_result" object, which is passed
     * as null when that key is absent.
     */
    private PulseResult questionResult;
    private String image;
    private String header;
    private String text;

    public Body() {
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public double getQuestionFact() {
        return questionFact;
    }

    public void setQuestionFact(double questionFact) {
        this.questionFact = questionFact;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public PulseResult getQuestionResult() {
        return questionResult;
    }

    public void setQuestionResult(PulseResult questionResult) {
        this.questionResult = questionResult;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Body parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            Body body = new Body();

            body.setQuestionType(jsonObj.optString("question_type"));
            body.setQuestionText(jsonObj.optString("question_text"));
            body.setQuestionFact(jsonObj.optDouble("question_fact"));
            body.setAnswerText(jsonObj.optString("answer_text"));
            // optJSONObject gives null when the key is absent or not an object, and that null is
            // handed straight to PulseResult.parse.
            body.setQuestionResult(new PulseResult().parse(jsonObj.optJSONObject("question_result")));
            body.setImage(jsonObj.optString("image"));
            body.setHeader(jsonObj.optString("header"));
            body.setText(jsonObj.optString("text"));

            return body;
        }
        return null;
    }

    @Override
    public ArrayList<Body> parseList(JSONObject jsonObj) {
        return null;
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
        dest.writeString(this.questionType);
        dest.writeString(this.questionText);
        dest.writeDouble(this.questionFact);
        dest.writeString(this.answerText);
        // writeParcelable records the concrete class before the data and also accepts a null
        // result, which the read side restores as null.
        dest.writeParcelable(this.questionResult, flags);
        dest.writeString(this.image);
        dest.writeString(this.header);
        dest.writeString(this.text);
    }

    /**
     * Reads in the same order as writeToParcel; reached through CREATOR when a Body is unparceled.
     */
    protected Body(Parcel in) {
        this.questionType = in.readString();
        this.questionText = in.readString();
        this.questionFact = in.readDouble();
        this.answerText = in.readString();
        // The PulseResult class loader is what lets readParcelable find the concrete type written
        // by writeParcelable.
        this.questionResult = in.readParcelable(PulseResult.class.getClassLoader());
        this.image = in.readString();
        this.header = in.readString();
        this.text = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild Body instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Body> CREATOR = new Parcelable.Creator<Body>() {
        @Override
        public Body createFromParcel(Parcel source) {
            return new Body(source);
        }

        @Override
        public Body[] newArray(int size) {
            return new Body[size];
        }
    };
}
