package com.cyralia.onepulse.view.pulsetype;

/**
 * One row of a pulse card list: its kind ("header", "videoHeader", "question", "answer",
 * "answerBlock", "comment", "emptySpace", ...), its text and an image URL, either of which may be
 * empty.
 */
public class MultipleModelRow {

    private String type;
    private String text;
    private String imgUrl;

    public MultipleModelRow(String type, String text, String imgUrl) {
        this.type = type;
        this.text = text;
        this.imgUrl = imgUrl;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
