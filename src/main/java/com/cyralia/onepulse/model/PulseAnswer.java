/*
 * Models one answer option of a pulse question. parse reads it from the server's option_token plus
 * a nested option object, and toJSONObject writes the user's choice back in the same nested shape.
 * Selection and rank are the state a caller changes before calling toJSONObject. writeToParcel and
 * the Parcel constructor carry the answer between Android components.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PulseAnswer implements IParsable<PulseAnswer> {

    private String optionToken;
    private String text;
    private int sequence;
    private String imageUrl;
    private boolean isSelected;
    private boolean isPrequalified;
    private boolean isComment;
    /**
     * Stays -1 until set; parse overwrites it with the option's sequence value when an option
     * object is present.
     */
    private int rank = -1;
    private boolean anchor;

    /**
     * Key names shared by the parse input and the toJSONObject output.
     */
    public static final String OPTION = "option";
    public static final String OPTION_TOKEN = "option_token";

    public PulseAnswer() {

    }

    /**
     * Reads in the same order writeToParcel writes; isComment is not in the parcel, so a rebuilt
     * answer has it false.
     */
    protected PulseAnswer(Parcel in) {
        optionToken = in.readString();
        text = in.readString();
        sequence = in.readInt();
        imageUrl = in.readString();
        isSelected = in.readByte() != 0;
        isPrequalified = in.readByte() != 0;
        rank = in.readInt();
        anchor = in.readByte() != 0;
    }

    public String getOptionToken() {
        return optionToken;
    }

    public void setOptionToken(String optionToken) {
        this.optionToken = optionToken;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getImageUrl(int sizeInDp) {
        // Appends a square size suffix to the base URL: for example, base ".../img" with 64 gives
        // ".../img/64x64". With no URL set, the result starts with "null", so check hasImage
        // first.
        return imageUrl + File.separator + sizeInDp + "x" + sizeInDp;
    }

    public boolean hasImage() {
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public void setImageUrl(String url){
        imageUrl = url;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isPrequalified() {
        return isPrequalified;
    }

    public void setPrequalified(boolean isPrequalified) {
        this.isPrequalified = isPrequalified;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean comment) {
        isComment = comment;
    }

    public boolean anchor() {
        return anchor;
    }

    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    /**
     * Produces {"option_token": token, "option": {...}}, where option holds either "rank" for
     * ranking questions or "selected" otherwise, never both; for example, rank 2 gives "option":
     * {"rank": 2}.
     */
    public JSONObject toJSONObject(boolean isRanking) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject optionJSON = new JSONObject();
        if (isRanking) {
            optionJSON.put("rank", rank);
        } else {
            optionJSON.put("selected", isSelected);
        }
        jsonObject.put(OPTION_TOKEN, optionToken);
        jsonObject.put(OPTION, optionJSON);
        return jsonObject;
    }

    @Override
    public PulseAnswer parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            PulseAnswer pulseAnswer = new PulseAnswer();
            pulseAnswer.setOptionToken(jsonObject.optString("option_token"));
            // Without an option object only the token is set, and rank stays at its default of -1.
            JSONObject answerOptionJSON = jsonObject.optJSONObject("option");
            if (answerOptionJSON != null) {
                pulseAnswer.setImageUrl(answerOptionJSON.optString("image"));
                pulseAnswer.setSequence(answerOptionJSON.optInt("sequence"));
                pulseAnswer.setSelected(answerOptionJSON.optBoolean("selected"));
                pulseAnswer.setText(answerOptionJSON.optString("text"));
                pulseAnswer.setPrequalified(answerOptionJSON.optBoolean("pre_qualified"));
                // Rank is seeded from the same "sequence" key as sequence, so the starting ranking
                // follows the server's option order.
                pulseAnswer.setRank(answerOptionJSON.optInt("sequence"));
                // The anchor flag arrives as a number; any non-zero value counts as true.
                pulseAnswer.setAnchor(answerOptionJSON.optInt("anchor") != 0);
            }
            return pulseAnswer;
        }
        return null;
    }

    @Override
    public ArrayList<PulseAnswer> parseList(JSONObject jsonResults) {
        // Delegates to the shared list parser with the "answers" key; the cast relies on it
        // building instances of the class passed in.
        return (ArrayList<PulseAnswer>) OnePulseApi.parseItemsList(jsonResults, "answers", this.getClass());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optionToken);
        dest.writeString(text);
        dest.writeInt(sequence);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isPrequalified ? 1 : 0));
        dest.writeInt(rank);
        dest.writeByte((byte) (anchor? 1 : 0));
    }

    public static final Parcelable.Creator<PulseAnswer> CREATOR = new Parcelable.Creator<PulseAnswer>() {
        @Override
        public PulseAnswer createFromParcel(Parcel in) {
            return new PulseAnswer(in);
        }

        @Override
        public PulseAnswer[] newArray(int size) {
            return new PulseAnswer[size];
        }
    };
}
