/*
 * Runs a free-text answer field for a question. Typed text is trimmed and written into the
 * question, and an inactivity timer posts a ClosePulseEvent once the question's pause timeout runs
 * out. The EditText's listeners share the holder's inputIsValid flag and its timer. Each text
 * change and each gain of focus restarts the timer, and a gain of focus also posts a
 * PausePulseTimerEvent and scrolls to the bottom. A value that becomes empty posts false on the
 * event bus. stopTimer cancels and drops the timer, and after that startTimer does nothing.
 */
package com.cyralia.onepulse.adapter.holder;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.ClosePulseEvent;
import com.cyralia.onepulse.events.PausePulseTimerEvent;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Timer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PulseOpenTextHolder extends RecyclerView.ViewHolder {
    /**
     * Countdown that closes the pulse when it finishes; it is null once stopTimer has run.
     */
    private Timer openTextTimer;
    PulseQuestion question;
    /**
     * True while the trimmed text is not empty, and false when the holder is built.
     */
    Boolean inputIsValid;

    @BindView(R.id.pulse_description)
    TextView description;

    @BindView(R.id.pulse_title)
    public TextView title;

    @BindView(R.id.pulse_open_text_view)
    public EditText openText;

    @BindView(R.id.pulse_item_layout)
    public View rootLayout;

    @BindView(R.id.open_text_scroll_view)
    public ScrollView openTextScrollView;


    public PulseOpenTextHolder(View v, PulseQuestion question) {
        super(v);
        try {
            ButterKnife.bind(this, v);
        } catch (Exception e) {
        }

        inputIsValid = false;

        this.question = question;

        title.setText(question.getText());
        description.setText(R.string.open_text_question_hint);

        // The field starts out unable to take focus, so the keyboard does not open by itself. The
        // touch listener below turns focus on when the user touches the field.
        openText.setFocusable(false);
        openText.setFocusableInTouchMode(false);
        // With horizontal scrolling off and no line limit, long answers wrap onto new lines
        // instead of scrolling sideways.
        openText.setHorizontallyScrolling(false);
        openText.setMaxLines(Integer.MAX_VALUE);

        if (openText != null) {
            InputFilter[] filters = new InputFilter[1];
            // The length limit counts the raw characters as typed, before trimming. The question's
            // maximum length is cast to int.
            filters[0] = new InputFilter.LengthFilter((int) question.getOpenTextMaxLength());
            openText.setFilters(filters);
        }

        openText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Because of the trim, input made only of spaces such as "   " is stored as an
                // empty string and counts as invalid.
                String value = s.toString().trim();
                question.setOpenTextTextValue(value);


                if (!TextUtils.isEmpty(value)) {
                    if (!inputIsValid) inputIsValid = true;
                } else {
                    inputIsValid = false;
                    // A plain Boolean false goes to the default bus each time the value becomes
                    // empty. Nothing is posted when the value becomes non-empty.
                    EventBus.getDefault().post(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the full inactivity countdown.
                startTimer();
            }
        });

        openText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the field gives up focus and the keyboard is hidden. Returning false
                // lets the normal editor-action handling carry on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.clearFocus();
                    KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                }
                return false;
            }
        });

        openText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is switched on when the touch arrives, before the view handles it, so the
                // same tap can place the cursor.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);

                // As we do not manually focus the field here, the user can still get the usual clicked behavior
                // for example for text selection
                return false;
            }
        });

        openText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Order on gaining focus: post the pause event, restart this holder's own
                    // countdown, post false, then scroll.
                    EventBus.getDefault().post(new PausePulseTimerEvent());
                    startTimer();
                    EventBus.getDefault().post(false);
                    // The scroll is queued on the scroll view and runs 500 ms after focus. It
                    // moves to the bottom so the end of the field is in view.
                    openTextScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openTextScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 500);
                } else {
                    v.clearFocus();
                    KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                }
            }
        });

        // The question's pause timeout is given in seconds and converted to milliseconds here; for
        // example, 30 becomes 30000.
        openTextTimer = new Timer(1000L, TimeUnit.SECONDS.toMillis(question.getOpenTextTimeoutPause())) {
            @Override
            protected void onTick() {

            }

            @Override
            protected void onFinish() {
                // When the countdown expires, the pulse is closed through a ClosePulseEvent on the
                // default bus.
                Log.d("OPENTEXT", "Timer timed out");
                EventBus.getDefault().post(new ClosePulseEvent());
            }
        };
    }

    /**
     * A running countdown is cancelled before start, so each call begins the whole timeout again.
     * The call does nothing once stopTimer has cleared the timer.
     */
    private void startTimer() {
        if (openTextTimer != null && openTextTimer.isRunning()) {
            openTextTimer.cancel();
        }
        if (openTextTimer != null) openTextTimer.start();
    }

    /**
     * Cancels the timer and discards it for good, because the holder never creates a new one.
     * After this, edits and focus no longer lead to a ClosePulseEvent.
     */
    public void stopTimer() {
        if (openTextTimer != null && openTextTimer.isRunning()) {
            openTextTimer.cancel();
        }

        openTextTimer = null;
    }
}
