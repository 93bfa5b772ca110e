package com.cyralia.onepulse.listeners;

/**
 * Implemented by screens that react when the user picks an answer to a pulse.
 */
public interface OnAnswerSelectedListener {
    /**
     * Triggered when user select to answer a pulse.
     *
     * @param answer is the answer selected by the user.
     */
    public void onAnswerSelected(int answer);
}
