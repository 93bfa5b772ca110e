/*
 * Shows an EditText's password only while the touched view is held down. ACTION_DOWN switches the
 * input type to visible password text, and ACTION_UP or ACTION_CANCEL switches it back to masked.
 */
package com.cyralia.onepulse.listeners;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ShowPasswordTouchListener implements View.OnTouchListener {
    private EditText passwordEdit;

    public ShowPasswordTouchListener(EditText passwordEdit) {
        this.passwordEdit = passwordEdit;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventType = event.getActionMasked();
        boolean processed = false;
        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
                // Consuming ACTION_DOWN keeps the rest of the gesture, including its ACTION_UP or
                // ACTION_CANCEL, coming to this listener, so the password is masked again on
                // release.
                processed = true;

                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Changing to a password input type also changes the typeface, so the same italic
                // sans-serif is set again after each switch. The cursor is then moved back to the
                // end of the text.
                passwordEdit.setTypeface(Typeface.create("sans-serif", Typeface.ITALIC));
                passwordEdit.setSelection(passwordEdit.getText().length());

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setTypeface(Typeface.create("sans-serif", Typeface.ITALIC));
                passwordEdit.setSelection(passwordEdit.getText().length());

                break;
        }
        return processed;
    }
}
