package com.cyralia.onepulse;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering a pulse: from the feed through PulseEnrolActivity's cards to the reward cards and the rating. */
@RunWith(RobolectricTestRunner.class)
public class AnswerPulseTest {

    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        harness.signIn("alice@example.com");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void smoke() {
        PulseEnrolActivity a = open("Morning coffee habits");
        showing(a, "How do you take your coffee?");
        tap(a, "With milk");
        next(a, "Where do you buy coffee?");
        tap(a, "Online");
        tap(a, "At work");
        next(a, "Do you drink coffee after 6pm?");
        tap(a, "No");
        next(a, "How many cups a day?");
        card(a).findViewById(R.id.pulse_enrol_slider_plus).performClick();
        next(a, "Describe your perfect cup.");
        EditText text = card(a).findViewById(R.id.pulse_enrol_open_text);
        keyboard(a, true);
        text.requestFocus();
        text.setText("Strong, hot and black");
        keyboard(a, false);
        View next = a.findViewById(R.id.pulse_bottom_next);
        assertTrue("next shows", harness.runUntil(3000, () -> next.getVisibility() == View.VISIBLE));
        harness.run(1000);
        next.performClick();
        harness.run(5000);
        dump(a.getWindow().getDecorView(), "");
    }

    /** Shows or hides the soft keyboard: the window's visible frame loses its height. */
    private void keyboard(PulseEnrolActivity a, boolean shown) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        Rect frame = new Rect();
        ShadowDisplay.getDefaultDisplay().getRectSize(frame);
        display.setHeight(frame.height() + (shown ? -300 : 300));
        a.getWindow().getDecorView().requestLayout();
        harness.run(300);
    }

    /** From the app's start, taps the pulse with that title in the feed and waits for its first card. */
    private PulseEnrolActivity open(String title) {
        harness.launch(SplashActivity.class, null);
        SectionsActivity sections = harness.waitFor(SectionsActivity.class, 15000);
        RecyclerView feed = sections.findViewById(R.id.rv);
        assertTrue(harness.runUntil(10000, () -> find(feed, title) != null));
        harness.run(2000);
        View row = find(feed, title);
        while (row.getId() != R.id.cardView) {
            row = (View) row.getParent();
        }
        row.performClick();
        return harness.waitFor(PulseEnrolActivity.class, 10000);
    }

    private void showing(PulseEnrolActivity a, String text) {
        assertTrue(text, harness.runUntil(5000, () -> find(card(a), text) != null));
    }

    private void tap(PulseEnrolActivity a, String text) {
        View v = find(card(a), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        harness.run(100);
    }

    /** Presses Next once it shows and waits for the card with that text. */
    private void next(PulseEnrolActivity a, String text) {
        View next = a.findViewById(R.id.pulse_bottom_next);
        assertTrue("next shows", harness.runUntil(3000, () -> next.getVisibility() == View.VISIBLE));
        harness.run(1000);
        next.performClick();
        showing(a, text);
    }

    private static RecyclerView card(PulseEnrolActivity a) {
        CardStackView stack = a.findViewById(R.id.activity_main_card_stack_view);
        return stack.getTopView().findViewById(R.id.pulse_enrol_rv);
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility();
        System.out.println(s);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
