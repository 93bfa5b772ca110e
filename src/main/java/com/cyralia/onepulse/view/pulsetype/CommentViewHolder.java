/*
 * Holds the comment row's edit field and writes each edit straight back into the PulseQuestion
 * given at construction, so the typed comment lives on the question rather than in the view. Each
 * setComment call fills the field and replaces the holder's single text listener.
 */
package com.cyralia.onepulse.view.pulsetype;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseQuestion;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;
    private PulseQuestion pulseQuestion;
    private TextWatcher commentWatcher;

    AppCompatEditText commentEditText;
    View viewLayout;
    int position;

    public CommentViewHolder(View v, RecyclerView recyclerView, PulseQuestion pulseQuestion) {
        super(v);
        viewLayout = v.findViewById(R.id.pulse_item_layout);

        commentEditText = (AppCompatEditText) v.findViewById(R.id.pulse_enrol_comment);

        this.recyclerView = recyclerView;
        this.pulseQuestion = pulseQuestion;

    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setComment(String comment) {
        commentEditText.setText(comment);
        if (comment != null) {
            // Moves the cursor to the end of the filled text. This is skipped on null, where
            // setText leaves the field empty.
            commentEditText.setSelection(comment.length());
        }

        // Keep the question's comment in sync with what the user types
        if (commentWatcher != null) {
            // Detaching the previous watcher keeps one listener per holder when it is rebound,
            // instead of stacking one per bind.
            commentEditText.removeTextChangedListener(commentWatcher);
        }
        commentWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence userInput, int start,
                                      int before, int count) {
                // Runs on every keystroke and stores the whole current text, not just the change.
                pulseQuestion.setComment(userInput.toString());
            }
        };
        commentEditText.addTextChangedListener(commentWatcher);
    }
}
