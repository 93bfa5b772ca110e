/*
 * Models one survey question read from a server JSON object, the reply to it, and its Parcelable
 * form for passing between Android components. parse reads the question and its answers from the
 * nested data object, can shuffle the non-anchored answers, and resets reply state such as the
 * checked flag and the free text. Setters hold reply fields such as comment, slider value and open
 * text, and toJSONObject turns them into the payload sent back with the data token. Many branches
 * compare the stored format string against the display texts of FORMAT, so it must match one of
 * them exactly.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PulseQuestion implements IParsable<PulseQuestion> {
    /**
     * Shared key for the response time. parse reads it and toJSONObject writes it back under the
     * same name.
     */
    public static final String TIME_TO_RESPOND = "time_to_respond";

    /**
     * Each constant carries the text the server uses in its format field. toString returns that
     * text, and a question's format string is compared against it.
     */
    public enum FORMAT {
        DRAG_N_DROP("Drag & Drop"),
        BRANCHING("Branching"),
        SLIDER("Slider"),
        IMAGE("Image"),
        MULTIPLE("Multiple"),
        EXCLUSIVE("Exclusive"),
        YES_NO("Yes/No"),
        OPEN_TEXT("Free Text");

        public final String name;

        FORMAT(String s) {
            name = s;
        }

        public String toString() {
            return this.name;
        }

        /**
         * Reverse lookup from server text to constant. Any text not listed here, including an
         * empty format, yields null.
         */
        public static FORMAT valueFor(String s) {
            switch (s) {
                case "Drag & Drop":
                    return DRAG_N_DROP;
                case "Branching":
                    return BRANCHING;
                case "Slider":
                    return SLIDER;
                case "Image":
                    return IMAGE;
                case "Multiple":
                    return MULTIPLE;
                case "Exclusive":
                    return EXCLUSIVE;
                case "Yes/No":
                    return YES_NO;
                case "Free Text":
                    return OPEN_TEXT;
                default:
                    return null;
            }
        }
    }

    private String text;
    private boolean isChecked;
    private String imageUrl;
    private String format;
    private int sequence;
    private boolean isAllowComment;
    private long timeToRespond;
    private boolean isShuffleAnswers;
    private int branch;
    private int minAnswers;
    private int maxAnswers;
    private List<PulseAnswer> answers;
    private boolean isPreQualifying;
    private String comment;
    private int sliderValue;
    private int sliderMin;
    private int sliderMax;
    private int sliderStep;
    private String dataToken;
    private String linkType;
    private String linkUrl;
    private String openTextTextValue;
    private long openTextMaxLength;
    private long openTextTimeoutPause;

    public PulseQuestion() {
    }

    /**
     * True when no format is set or the format is drag and drop. parse always stores a string,
     * possibly empty, so a null format comes only from the setter or a Parcel. An empty format
     * gives false.
     */
    public boolean showNext() {
        return this.format == null
                 || this.format.equals(FORMAT.DRAG_N_DROP.toString());
    }

    public void setOpenTextTextValue(String openTextTextValue) {
        this.openTextTextValue = openTextTextValue;
    }

    public String getOpenTextTextValue() {
        return this.openTextTextValue;
    }

    public long getOpenTextMaxLength() {
        return this.openTextMaxLength;
    }

    public void setOpenTextMaxLength(long openTextMaxLength) {
        this.openTextMaxLength = openTextMaxLength;
    }

    public long getOpenTextTimeoutPause() {
        return this.openTextTimeoutPause;
    }

    public void setOpenTextTimeoutPause(long openTextTimeoutPause) {
        this.openTextTimeoutPause = openTextTimeoutPause;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkType() {
        return this.linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getDataToken() {
        return this.dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    public int getSliderMin() {
        return this.sliderMin;
    }

    public void setSliderMin(int sliderMin) {
        this.sliderMin = sliderMin;
    }

    public int getSliderMax() {
        return this.sliderMax;
    }

    public void setSliderMax(int sliderMax) {
        this.sliderMax = sliderMax;
    }

    public int getSliderStep() {
        return this.sliderStep;
    }

    public void setSliderStep(int sliderStep) {
        this.sliderStep = sliderStep;
    }

    public int getSliderValue() {
        return this.sliderValue;
    }

    public void setSliderValue(int sliderValue) {
        this.sliderValue = sliderValue;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isPreQualifying() {
        return this.isPreQualifying;
    }

    public void setPreQualifying(boolean isPreQualifying) {
        this.isPreQualifying = isPreQualifying;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Calls equals on the stored format, so the format must be non-null. parse ensures this by
     * storing an empty string when the key is missing.
     */
    public boolean isBranchFormat() {
        return this.getFormat().equals(FORMAT.BRANCHING.toString());
    }

    public boolean isOpenTextFormat() {
        return this.getFormat().equals(FORMAT.OPEN_TEXT.toString());
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isAllowComment() {
        return this.isAllowComment;
    }

    public void setAllowComment(boolean allowComment) {
        this.isAllowComment = allowComment;
    }

    public long getTimeToRespond() {
        return this.timeToRespond;
    }

    public void setTimeToRespond(long timeToRespond) {
        this.timeToRespond = timeToRespond;
    }

    public boolean isShuffleAnswers() {
        return this.isShuffleAnswers;
    }

    public void setShuffleAnswers(boolean shuffleAnswers) {
        this.isShuffleAnswers = shuffleAnswers;
    }

    public int getBranch() {
        return this.branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    /**
     * A branch of -1 is the value parse uses when the key is absent, and it marks a question that
     * suits every fork; otherwise only the matching fork suits. For example, branch 2 with fork 3
     * returns true, while branch 2 with fork 2, or branch -1 with any fork, returns false.
     */
    public boolean isNonSuitableByBranch(int fork) {
        return this.branch != -1
                 && this.branch != fork;
    }

    public int getMinAnswers() {
        return this.minAnswers;
    }

    public void setMinAnswers(int minAnswers) {
        this.minAnswers = minAnswers;
    }

    public int getMaxAnswers() {
        return this.maxAnswers;
    }

    public void setMaxAnswers(int maxAnswers) {
        this.maxAnswers = maxAnswers;
    }

    public List<PulseAnswer> getAnswers() {
        return this.answers;
    }

    public void setAnswers(List<PulseAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public ArrayList<PulseQuestion> parseList(JSONObject json) {
        // Delegates to the shared list parser, which reads the items under the data key of the
        // response.
        return (ArrayList<PulseQuestion>) OnePulseApi.parseItemsList(json, "data", this.getClass());
    }

    /**
     * Builds an object holding data_token plus a data object with the response time, a comment and
     * format-dependent reply fields. Both answers and format must be non-null. parse ensures that,
     * but a question built or restored any other way must have both set.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("data_token", this.dataToken);

        JSONObject jsonData = new JSONObject();
        jsonData.put(TIME_TO_RESPOND, this.timeToRespond);

        // The comment is sent only when comments are allowed and text exists. Every other case
        // sends an empty string, so the comment key is always present.
        if (this.isAllowComment && this.comment != null && !this.comment.isEmpty()) {
            jsonData.put("comment", this.comment);
        } else {
            jsonData.put("comment", "");
        }

        // With no answers the answers key is left out entirely, rather than sent as an empty
        // array.
        if (!this.answers.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (PulseAnswer answer: this.answers) {
                // The format check gives the same result on every pass. The same flag is also
                // handed to the answer's own serializer.
                boolean isDragNDropFormat = this.format.equals(FORMAT.DRAG_N_DROP.toString());
                // Drag & drop sends every answer, other formats only the selected ones
                if (isDragNDropFormat) {
                    jsonArray.put(answer.toJSONObject(isDragNDropFormat));
                } else if (answer.isSelected()) {
                    jsonArray.put(answer.toJSONObject(isDragNDropFormat));
                }
            }
            jsonData.put("answers", jsonArray);
        }
        // Slider and open-text questions each add their own value; other formats send neither key.
        // For open text the value is empty when no text was set, because parse seeds it with an
        // empty string.
        if (this.format.equals(FORMAT.SLIDER.toString())) {
            jsonData.put("slider_value", this.sliderValue);
        }
        if (this.format.equals(FORMAT.OPEN_TEXT.toString())) {
            jsonData.put("text_value", this.openTextTextValue);
        }

        result.put("data", jsonData);

        return result;
    }

    @Override
    public PulseQuestion parse(JSONObject json) {
        // Returns null both for a null object and when the data object is missing, so a question
        // without its data is never returned.
        if (json == null) {
            return null;
        }
        // parse builds a new object and ignores this instance's fields.
        PulseQuestion question = new PulseQuestion();
        question.setDataToken(json.optString("data_token"));
        JSONObject jsonData = json.optJSONObject("data");
        if (jsonData == null) {
            return null;
        }
        question.setText(jsonData.optString("text"));
        // Reply state starts clear, whatever the server sent: not checked here, and empty open
        // text further down.
        question.setChecked(false);
        question.setAllowComment(jsonData.optInt("is_allow_comment") != 0);
        // Defaults matter here. A missing branch becomes -1, meaning no branch restriction, and
        // missing answer bounds make min and max answers both 1.
        question.setBranch(jsonData.optInt("branch", -1));
        question.setFormat(jsonData.optString("format"));
        question.setMinAnswers(jsonData.optInt("min_answers", 1));
        question.setMaxAnswers(jsonData.optInt("max_answers", 1));
        question.setShuffleAnswers(jsonData.optInt("is_shuffle_answers") != 0);
        question.setTimeToRespond(jsonData.optLong(TIME_TO_RESPOND));

        // The list comes from the shared parser and is used as is unless shuffling is on.
        List<PulseAnswer> answers = (List<PulseAnswer>) OnePulseApi.parseItemsList(jsonData, PulseAnswer.class);
        if (question.isShuffleAnswers()) {
            // Anchored answers keep their position, the rest are shuffled around them
            ArrayList<PulseAnswer> anchoredAnswers = new ArrayList<>();
            ArrayList<PulseAnswer> nonAnchoredAnswers = new ArrayList<>();
            // Answers are split by their anchor flag, and the anchored ones keep their original
            // relative order.
            for (PulseAnswer answer : answers) {
                if (answer.anchor()) {
                    anchoredAnswers.add(answer);
                } else {
                    nonAnchoredAnswers.add(answer);
                }
            }
            Collections.shuffle(nonAnchoredAnswers);

            for (PulseAnswer anchoredAnswer : anchoredAnswers) {
                // Each anchor's 1-based sequence is used as an insert index, in the order the
                // anchors appear, so each index must be at most the current list size. Example
                // with A (sequence 1, anchored), B, C and D (sequence 4, anchored): B and C
                // shuffle to C, B; A goes to index 0, giving A, C, B; D goes to index 3, giving A,
                // C, B, D.
                nonAnchoredAnswers.add(anchoredAnswer.getSequence()-1, anchoredAnswer);
            }
            answers = nonAnchoredAnswers;
        }

        question.setAnswers(answers);

        question.setImageUrl(jsonData.optString("image"));
        question.setPreQualifying(jsonData.optBoolean("pre_qualifying"));
        // A missing sequence defaults to 1000. Missing slider bounds and step default to 1, while
        // the slider value defaults to 0.
        question.setSequence(jsonData.optInt("sequence", 1000));
        question.setSliderValue(jsonData.optInt("slider_value"));
        question.setSliderMin(jsonData.optInt("slider_min", 1));
        question.setSliderMax(jsonData.optInt("slider_max", 1));
        question.setSliderStep(jsonData.optInt("slider_step", 1));
        question.setLinkType(jsonData.optString("link_type"));
        question.setLinkUrl(jsonData.optString("link_url"));
        question.setOpenTextTextValue("");
        question.setOpenTextMaxLength(jsonData.optLong("max_length"));
        // The pause is read from the key timout_pause as written. Both open-text numbers default
        // to 0 when absent.
        question.setOpenTextTimeoutPause(jsonData.optLong("timout_pause"));

        return question;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them, starting with the
        // checked flag. Each boolean goes out as a single byte, 1 or 0.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
        dest.writeString(this.format);
        dest.writeInt(this.sequence);
        dest.writeByte(this.isAllowComment ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timeToRespond);
        dest.writeByte(this.isShuffleAnswers ? (byte) 1 : (byte) 0);
        dest.writeInt(this.branch);
        dest.writeInt(this.minAnswers);
        dest.writeInt(this.maxAnswers);
        // Answers are written as a typed list and rebuilt with PulseAnswer.CREATOR, so PulseAnswer
        // must itself be Parcelable with a matching creator.
        dest.writeTypedList(this.answers);
        dest.writeByte((byte) (this.isPreQualifying ? 1 : 0));
        dest.writeString(this.comment);
        dest.writeInt(this.sliderValue);
        dest.writeInt(this.sliderMin);
        dest.writeInt(this.sliderMax);
        dest.writeInt(this.sliderStep);
        dest.writeString(this.dataToken);
        dest.writeString(this.linkType);
        dest.writeString(this.linkUrl);
        dest.writeString(this.openTextTextValue);
        dest.writeLong(this.openTextMaxLength);
        dest.writeLong(this.openTextTimeoutPause);
    }

    /**
     * Must read in exactly the write order of writeToParcel, or every later field shifts. Reply
     * state such as comment, slider value and open text survives this trip, unlike a fresh parse.
     */
    protected PulseQuestion(Parcel in) {
        this.isChecked = in.readByte() != 0;
        this.text = in.readString();
        this.imageUrl = in.readString();
        this.format = in.readString();
        this.sequence = in.readInt();
        this.isAllowComment = in.readByte() != 0;
        this.timeToRespond = in.readLong();
        this.isShuffleAnswers = in.readByte() != 0;
        this.branch = in.readInt();
        this.minAnswers = in.readInt();
        this.maxAnswers = in.readInt();
        this.answers = in.createTypedArrayList(PulseAnswer.CREATOR);
        this.isPreQualifying = in.readByte() != 0;
        this.comment = in.readString();
        this.sliderValue = in.readInt();
        this.sliderMin = in.readInt();
        this.sliderMax = in.readInt();
        this.sliderStep = in.readInt();
        this.dataToken = in.readString();
        this.linkType = in.readString();
        this.linkUrl = in.readString();
        this.openTextTextValue = in.readString();
        this.openTextMaxLength = in.readLong();
        this.openTextTimeoutPause = in.readLong();
    }

    /**
     * Android rebuilds questions and arrays of questions through this public static CREATOR field.
     */
    public static final Parcelable.Creator<PulseQuestion> CREATOR = new Parcelable.Creator<PulseQuestion>() {
        @Override
        public PulseQuestion createFromParcel(Parcel source) {
            return new PulseQuestion(source);
        }

        @Override
        public PulseQuestion[] newArray(int size) {
            return new PulseQuestion[size];
        }
    };
}
