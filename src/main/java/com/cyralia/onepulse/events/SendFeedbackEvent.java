/*
 * Holds either a feedback message or a show-button flag, depending on which constructor ran; the
 * other field stays null until its setter is called.
 */
package com.cyralia.onepulse.events;

public class SendFeedbackEvent {

    private String message;
    /**
     * Boxed Boolean, so it is null after the message constructor; check for null before unboxing.
     */
    private Boolean showButton;

    public SendFeedbackEvent(String message) {
        this.message = message;
    }

    public SendFeedbackEvent(Boolean showButton) {
        this.showButton = showButton;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getShowButton() {
        return showButton;
    }

    public void setShowButton(Boolean showButton) {
        this.showButton = showButton;
    }
}
