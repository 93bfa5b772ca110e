/*
 * Checks how the app handles a queue for a pulse with one seat, using the live pulse p6 and an
 * in-process backend run by AppHarness. Other users (bob, carol) act through direct HTTP calls
 * that carry bearer tokens issued by the Store, while alice acts through taps in the app. Each
 * test puts alice in the queue from the feed, then changes server state and watches either the
 * queue screen or the dialogs it leads to. The queue, offers and active fields of the Store pulse
 * show whether alice is waiting, has been offered the seat or holds it. The Store methods called
 * here (login, closePulse) are called while holding the store's monitor.
 */
package com.cyralia.onepulse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralia.onepulse.activity.DialogQueuedCompletedActivity;
import com.cyralia.onepulse.activity.DialogQueuedEnrolledActivity;
import com.cyralia.onepulse.activity.DialogQueuedTimedOutActivity;
import com.cyralia.onepulse.activity.DialogQueuedWarningActivity;
import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.PulseEnrolQueuedActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Queued pulses: the seed's "Live launch poll" (p6) seats one user at a time; the other users of the
 * queue are driven over the backend's HTTP API, the app's user (alice) through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    private static final String LIVE = "Live launch poll";

    private AppHarness harness;
    private Store store;
    private Store.Pulse live;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        store = harness.server.store();
        live = store.pulses.get("p6");
        live.created = System.currentTimeMillis(); // the newest pulse: first in the feed
        harness.signIn("alice@example.com");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void queuedUserSeesItsPositionMoveAndEntersOnItsTurn() throws Exception {
        // Bob enrols first and takes the seat, and carol enrols next and is queued, so alice joins
        // the queue behind carol.
        http("POST", "/pulses/" + live.token + "/enrol", "bob@example.com", "{}");
        http("POST", "/pulses/" + live.token + "/enrol", "carol@example.com", "{}");

        PulseEnrolQueuedActivity queue = queueFromTheFeed();
        // The queue holds user ids in order and leaves out the seated bob: carol (u3) is ahead of
        // alice (u1), so alice's shown rank is 2.
        assertEquals(Arrays.asList("u3", "u1"), live.queue);
        // The rank text changes only after the app hears from the backend, so it is polled with
        // runUntil instead of read once.
        assertTrue(harness.runUntil(5000, () -> "2".equals(text(queue, R.id.pulse_queued_rank))));

        http("DELETE", "/pulses/" + live.token, "carol@example.com", null); // the one ahead leaves
        assertTrue(harness.runUntil(5000, () -> "1".equals(text(queue, R.id.pulse_queued_rank))));

        // Completing bob's answers frees the seat, and the server offers it to the head of the
        // queue, recorded in offers under alice's id.
        answer("bob@example.com"); // the seated one finishes: alice's turn
        View enter = queue.findViewById(R.id.right_layout);
        // The Enter control on the right stays disabled until the offer reaches the app.
        assertTrue(harness.runUntil(5000, enter::isEnabled));
        assertTrue(live.offers.containsKey("u1"));

        enter.performClick();
        harness.waitFor(PulseEnrolActivity.class, 5000);
        assertTrue(harness.runUntil(5000, () -> !live.offers.containsKey("u1"))); // the turn is taken
        // Accepting the turn moves alice from offers into active.
        assertTrue(live.active.contains("u1"));
    }

    @Test
    public void aTurnOfferedAwayFromTheQueueScreenTimesOutAfterTenSeconds() throws Exception {
        http("POST", "/pulses/" + live.token + "/enrol", "bob@example.com", "{}");
        SectionsActivity main = queuedAndBackOnTheFeed();

        // Alice is now on the feed, not the queue screen, so the offer appears as a
        // DialogQueuedEnrolledActivity naming the pulse.
        answer("bob@example.com");
        DialogQueuedEnrolledActivity turn = harness.waitFor(DialogQueuedEnrolledActivity.class, 5000);
        assertTrue(text(turn, R.id.txt_subtitle).contains(LIVE));

        // The wait allows 15 s for a ten-second offer that nobody takes, and the timeout must also
        // clear the app's queued pulse.
        harness.waitFor(DialogQueuedTimedOutActivity.class, 15000);
        assertNull(AppHarness.app().getQueuedPulse());
        assertTrue(harness.runUntil(5000, () -> !live.active.contains("u1"))); // the seat is free again
        assertTrue(live.offers.isEmpty());
        harness.front().findViewById(R.id.btn_agree).performClick();
        // assertSame checks that dismissing the timeout dialog returns to the existing feed
        // activity and does not create a new one.
        assertSame(main, harness.waitFor(SectionsActivity.class, 5000));
    }

    @Test
    public void leavingTheQueueForAnotherPulseThroughTheWarning() throws Exception {
        http("POST", "/pulses/" + live.token + "/enrol", "bob@example.com", "{}");
        SectionsActivity main = queuedAndBackOnTheFeed();

        // Tapping another pulse while queued shows a warning instead of opening that pulse.
        tap(main, "Morning coffee habits", DialogQueuedWarningActivity.class);
        DialogQueuedWarningActivity warning = (DialogQueuedWarningActivity) harness.front();
        // Bob is seated and alice is the only one queued, so the warning shows rank 1.
        assertEquals("1", text(warning, R.id.pulse_wait_rank));
        warning.findViewById(R.id.btn_agree).performClick();

        harness.waitFor(PulseEnrolActivity.class, 10000);
        assertTrue(harness.runUntil(5000, () -> !live.queue.contains("u1"))); // out of the queue
        // After agreeing, the app's queued pulse refers to p1, the pulse just tapped.
        assertEquals("p1", AppHarness.app().getQueuedPulse().getPulseFeedItem().getPulseId());
    }

    @Test
    public void aCompletedOrClosedPulseShowsTheCompletedDialog() throws Exception {
        http("POST", "/pulses/" + live.token + "/enrol", "bob@example.com", "{}");
        SectionsActivity main = queuedAndBackOnTheFeed();

        // closePulse is called under the same monitor that the http helper takes for login.
        synchronized (store) {
            store.closePulse(live);
        }
        harness.waitFor(DialogQueuedCompletedActivity.class, 5000);
        assertNull(AppHarness.app().getQueuedPulse());
        harness.front().findViewById(R.id.btn_agree).performClick();
        harness.waitFor(SectionsActivity.class, 5000);

        // a pulse that closed while shown in the feed: its enrol answers 410
        store.pulses.get("p1").closed = true;
        // The feed still lists p1 as open, so the tap reaches the server and the app shows the
        // completed dialog for the 410 answer.
        tap(main, "Morning coffee habits", DialogQueuedCompletedActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** In the live pulse's queue, then back on the feed through the queue screen's "Pulses" button. */
    private SectionsActivity queuedAndBackOnTheFeed() {
        PulseEnrolQueuedActivity queue = queueFromTheFeed();
        // Only alice is queued, because bob took the seat.
        assertEquals(Arrays.asList("u1"), live.queue);
        queue.findViewById(R.id.left_layout).performClick();
        // Leaving through the Pulses button must keep the app's queued pulse set, which lets the
        // later dialogs and the warning know about it.
        SectionsActivity main = harness.waitFor(SectionsActivity.class, 5000);
        assertTrue(AppHarness.app().getQueuedPulse() != null);
        return main;
    }

    private PulseEnrolQueuedActivity queueFromTheFeed() {
        // The feed can take a long time to appear after the splash screen, hence the 30-second
        // wait.
        harness.launch(SplashActivity.class, null);
        SectionsActivity main = harness.waitFor(SectionsActivity.class, 30000);
        tap(main, LIVE, PulseEnrolQueuedActivity.class);
        return (PulseEnrolQueuedActivity) harness.front();
    }

    /** Taps the clickable view around the text, again while the screen ignores taps, until that screen opens. */
    private void tap(Activity activity, String text, Class<? extends Activity> opens) {
        // Each outer round finds the text, clicks it and gives the target screen 2 s to come to
        // the front, and the outer loop repeats these rounds for up to 20 s.
        assertTrue("no " + opens.getSimpleName() + " from " + text, harness.runUntil(20000, () -> {
            View v = find(activity.getWindow().getDecorView(), text);
            // A match is usually a TextView inside a row, so the loop climbs ancestors until it
            // reaches the one that has the click listener.
            while (v != null && !v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            if (v != null) {
                v.performClick();
            }
            return harness.runUntil(2000, () -> opens.isInstance(harness.front()));
        }));
    }

    private static View find(View v, String text) {
        // Only an exact match on a shown TextView counts, so hidden cards with the same title are
        // skipped.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The text of the shown view with that id (cards of a stack may hold hidden ones too). */
    private static String text(Activity activity, int id) {
        View v = shown(activity.getWindow().getDecorView(), id);
        // Returns null when no shown view has the id, so a comparison such as "2".equals(...)
        // simply fails and the runUntil loop keeps waiting.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Answers the live pulse's first option of each question as the given user. */
    private void answer(String email) throws IOException {
        StringBuilder body = new StringBuilder("{\"questions\":[");
        for (Store.Question q : live.questions) {
            // A comma is put before every question except the first, found by identity, giving for
            // example
            // {"questions":[{"data_token":"A","data":{"answers":[{"option_token":"X"}]}},{...}]}.
            body.append(q == live.questions.get(0) ? "" : ",").append("{\"data_token\":\"").append(q.token)
                    .append("\",\"data\":{\"answers\":[{\"option_token\":\"").append(q.answers.get(0).token)
                    .append("\"}]}}");
        }
        // The answers go to the pulse's questionsToken, not to its enrol token.
        http("POST", "/answers/" + live.questionsToken, email, body.append("]}").toString());
    }

    /** A call to the backend as another user, as that user's app would make it. */
    private String http(String method, String path, String email, String json) throws IOException {
        String token;
        synchronized (store) {
            // A new bearer token is made for the user on every call, so no session is kept between
            // calls.
            token = store.login(store.userByEmail(email));
        }
        Request request = new Request.Builder().url(harness.server.url() + path)
                .header("Authorization", "Bearer " + token)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        // The body is read before the assertion so that a failure message shows the server's
        // reply, and the try block closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            // Any non-2xx status fails the test with a message such as "POST /pulses/T/enrol: 409
            // {…}".
            assertTrue(method + " " + path + ": " + response.code() + " " + body, response.isSuccessful());
            return body;
        }
    }
}
