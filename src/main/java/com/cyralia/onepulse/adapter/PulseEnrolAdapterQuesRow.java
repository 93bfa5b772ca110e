/*
 * Wraps a PulseQuestion and resolves its format string to a PulseQuestion.FORMAT once, in the
 * constructor, for PulseEnrolAdapter's switch. setPulseQuestion replaces the question but keeps
 * the format resolved from the first one.
 */
package com.cyralia.onepulse.adapter;

import com.cyralia.onepulse.model.PulseQuestion;

public class PulseEnrolAdapterQuesRow<T> implements PulseEnrolAdapterRow {

    private PulseQuestion pulseQuestion;
    private PulseQuestion.FORMAT format;

    public PulseEnrolAdapterQuesRow(PulseQuestion pulseQuestion) {
        this.pulseQuestion = pulseQuestion;
        this.format = PulseQuestion.FORMAT.valueFor(pulseQuestion.getFormat());
    }

    public PulseQuestion getPulseQuestion() {
        return pulseQuestion;
    }

    public void setPulseQuestion(PulseQuestion pulseQuestion) {
        this.pulseQuestion = pulseQuestion;
    }

    public PulseQuestion.FORMAT getFormat() {
        return format;
    }

}
