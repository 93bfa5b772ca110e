/*
 * Robolectric tests that drive the app the way a user would and then check what the server's Store
 * recorded. Each test calls open(), which starts at SplashActivity, waits for the SectionsActivity
 * feed, taps a pulse row and returns the PulseEnrolActivity. The helpers then read the card on top
 * of the stack, find views by their visible text, tap them and press Next. Assertions cover the
 * screen (texts, visibility, started activities) and the Store's maps of responses, ratings,
 * credits and completed pulses. Each test gets a new harness from setUp, and tearDown stops it.
 */
package com.cyralia.onepulse;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.activity.DialogPulseTimedOutActivity;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.PulseNotQualActivity;
import com.cyralia.onepulse.activity.PulseResultsActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.server.Store;
import com.google.gson.JsonParser;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering a pulse from the app's start: the feed enrols, PulseEnrolActivity stacks the cards and
 * the view/pulsetype adapters take the answers, the answers go to the backend stand-in, and the
 * reward cards, rating and end buttons follow.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerPulseTest {

    /**
     * Built again for every test in setUp, so no activity or clock state is carried from one test
     * to the next.
     */
    private AppHarness harness;
    /**
     * Taken from the harness server after sign-in. Tests both read it (responses, ratings,
     * balances) and change it directly (unlocking, crediting, adding pulses) before opening the
     * app.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        // Signs the default user in before any test runs; a test can sign in as a different user
        // afterwards, as the paid-pulse test does.
        harness.signIn("alice@example.com");
        store = harness.server.store();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void answersEachQuestionTypeAndSeesTheCreditedRewardThenRates() {
        Store.User alice = store.userByEmail("alice@example.com");
        PulseEnrolActivity a = open("Morning coffee habits");

        showing(a, "How do you take your coffee?");
        tap(a, "With milk");
        next(a, "Where do you buy coffee?");
        tap(a, "Online");
        tap(a, "At work");
        next(a, "Do you drink coffee after 6pm?");
        tap(a, "No");
        next(a, "How many cups a day?");
        // One press of plus; the value stored for this slider is asserted to be 2 below.
        card(a).findViewById(R.id.pulse_enrol_slider_plus).performClick();
        next(a, "Describe your perfect cup.");
        EditText text = card(a).findViewById(R.id.pulse_enrol_open_text);
        // The keyboard is shown before the text gets focus and hidden after the text is set, so
        // the open-text card lays out with a shorter window and then recovers before Next is
        // pressed.
        keyboard(a, true);
        text.requestFocus();
        text.setText("Strong, hot and black");
        keyboard(a, false);
        next(a, "Thank you!");

        // the backend stored the answers and credited the pulse's points and cash
        Store.Response response = store.responses.get("p1").get(alice.id);
        assertNotNull(response);
        // This pulse has one open-text question and one slider, so each map holds one entry and
        // iterator().next() reads that entry.
        assertEquals("Strong, hot and black", response.texts.values().iterator().next());
        assertEquals(Integer.valueOf(2), response.sliders.values().iterator().next());
        assertEquals(390, alice.expPoints());
        assertEquals(6.70, alice.cashBalance, 0.001);

        next(a, "Awesome!");
        assertNotNull(AppHarness.find(card(a), "+50xp"));
        RecyclerView points = card(a);
        // Scrolls to the last row so that the rating bar is attached; findViewById only finds
        // views that are currently children of the list.
        points.scrollToPosition(points.getAdapter().getItemCount() - 1);
        harness.run(300);
        ViewGroup stars = points.findViewById(R.id.pulse_reward_rating_bar);
        // Child index 3 is the fourth star, which is why the stored rating checked at the end is
        // 4.
        stars.getChildAt(3).performClick();
        next(a, "You earned it!");
        assertNotNull(AppHarness.find(card(a), "$6.70"));

        // the last card: the rating goes to the backend, then the results open
        View right = a.findViewById(R.id.right_layout);
        // The split bottom bar appears on the last card in place of the single Next button, and
        // its right half opens the results.
        assertTrue(harness.runUntil(3000, () -> a.findViewById(R.id.pulse_bottom_layout_split).getVisibility() == View.VISIBLE));
        assertEquals(a.getString(R.string.see_your_results), ((TextView) a.findViewById(R.id.right_layout_text)).getText().toString());
        harness.run(1000);
        right.performClick();
        harness.waitFor(PulseResultsActivity.class, 10000);
        assertEquals(Integer.valueOf(4), store.ratings.get("p1").get(alice.id));
    }

    /**
     * A rewarded pulse pays the reward of the level it is answered at; the level it reaches raises what the
     * next ones pay. Rewards are held in US dollars: the cards write them in cents (¢), the balance in dollars.
     */
    @Test
    public void aPaidPulseCrossingALevelPaysTheLevelItWasAnsweredAtInCentsAndTheBalanceInDollars() throws Exception {
        // A second user whose balance and points are set up before sign-in, so the level reached
        // depends only on the credit below and this pulse.
        Store.User erin = store.userByEmail("erin@example.com");
        erin.unlocked.add("p5");
        // Adds 250 points and no cash. 250 earlier points plus this pulse's 60 make 310, and 310 +
        // 290 = 600 is the threshold that the 290 XP to go text implies.
        store.credit(erin, 250, 0, "earlier pulses");
        // Signs in again as the second user; open() then starts the app from the splash screen
        // with that session.
        harness.signIn("erin@example.com");
        PulseEnrolActivity a = open("Secret tasting panel");

        // The answer text also appears as a label, so this waits for the card before tapping.
        showing(a, "Medium");
        tap(a, "Medium");
        next(a, "Thank you!");
        next(a, "You have completed level 2, so we will increase your reward to 50 ¢ per pulse.");
        next(a, "+60xp");
        RecyclerView points = card(a);
        points.scrollToPosition(points.getAdapter().getItemCount() - 1);
        showing(a, "290 XP to go until you reach level 4 and earn 100 ¢ for each pulse.");
        next(a, "You just picked up +25 ¢ by completing this pulse!");
        // $7.50 and level 2's $0.25
        assertEquals(7.75, erin.cashBalance, 1e-9);
        assertNotNull(AppHarness.find(card(a), "$7.75"));
    }

    @Test
    public void passesPrequalificationThenRanksAndPicksAnImageWithAComment() {
        Store.User alice = store.userByEmail("alice@example.com");
        PulseEnrolActivity a = open("Streaming favourites");

        showing(a, "Do you use a streaming service?");
        tap(a, "Yes");
        next(a, "Great, you qualify!");
        View right = a.findViewById(R.id.right_layout);
        // On the qualified card the split bottom bar shows, not Next, so the right half is pressed
        // by hand.
        assertTrue(harness.runUntil(3000, () -> a.findViewById(R.id.pulse_bottom_layout_split).getVisibility() == View.VISIBLE));
        harness.run(1000);
        right.performClick();

        // Image: a thumbnail scrolls the big list to its image, which is then picked
        showing(a, "Which logo do you recognise first?");
        // The image card holds two lists: a big list with one image per row and a row of
        // thumbnails.
        RecyclerView big = card(a).findViewById(R.id.recycler_view_image_list);
        RecyclerView thumbs = card(a).findViewById(R.id.recycler_view_image_preview_list);
        // The thumbnail at adapter position 2 is tapped; a tap on a thumbnail scrolls the big list
        // and does not pick an answer.
        thumbs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.answerImage).performClick();
        harness.run(300);
        // After the scroll, the third image is the first one visible in the big list.
        assertEquals(2, ((LinearLayoutManager) big.getLayoutManager()).findFirstVisibleItemPosition());
        big.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.answerImage).performClick();

        // Drag & Drop: "Sci-fi" held and dragged to the top
        next(a, "Rank these genres");
        // Drags Sci-fi onto Drama, which puts it first; the rank check below expects rank 1 for
        // Sci-fi.
        drag(a, "Sci-fi", "Drama");

        next(a, "Would you pay for ad-free?");
        tap(a, "Depends on the price");
        EditText comment = card(a).findViewById(R.id.pulse_enrol_comment);
        comment.setText("Only if it is cheap");
        next(a, "Thank you!");

        Store.Response response = store.responses.get("p2").get(alice.id);
        assertNotNull(response);
        assertTrue(response.qualified);
        Store.Pulse p2 = store.pulses.get("p2");
        // The picked image is the option of question 0 whose token is a key in that question's
        // option map in the response.
        assertEquals("Green", p2.questions.get(0).answers.stream()
                .filter(o -> response.options.get(p2.questions.get(0).token).containsKey(o.token)).findFirst().get().text);
        // For a ranking question, the option map holds each option's token with its rank, and 1 is
        // the top.
        Map<String, Integer> ranks = response.options.get(p2.questions.get(1).token);
        String first = null;
        for (Store.Option o : p2.questions.get(1).answers) {
            if (ranks.get(o.token) == 1) {
                first = o.text;
            }
        }
        assertEquals("Sci-fi", first);
        assertEquals("Only if it is cheap", response.comments.get(p2.questions.get(2).token));
    }

    @Test
    public void failedPrequalificationShowsTheNotQualifiedScreen() {
        Store.User alice = store.userByEmail("alice@example.com");
        PulseEnrolActivity a = open("Streaming favourites");

        showing(a, "Do you use a streaming service?");
        tap(a, "No");
        View next = a.findViewById(R.id.pulse_bottom_next);
        // When prequalification fails, the single Next button shows, not the split bar.
        assertTrue(harness.runUntil(3000, () -> next.getVisibility() == View.VISIBLE));
        harness.run(1000);
        next.performClick();

        PulseNotQualActivity notQual = harness.waitFor(PulseNotQualActivity.class, 10000);
        // The pulse counts as completed for the user even though no response row is stored for it.
        assertTrue(alice.completed.contains("p2"));
        assertFalse(store.responses.containsKey("p2") && store.responses.get("p2").containsKey(alice.id));
        notQual.findViewById(R.id.pulse_finish_text).performClick();
        harness.waitFor(SectionsActivity.class, 5000);
    }

    @Test
    public void branchingRebuildsTheDeckForTheChosenBranch() {
        Store.User alice = store.userByEmail("alice@example.com");
        PulseEnrolActivity a = open("Weekend plans");

        showing(a, "Staying in or going out?");
        tap(a, "Going out");
        next(a, "Where will you go?");
        CardStackView stack = a.findViewById(R.id.activity_main_card_stack_view);
        // Searches the whole stack and not just the top card: the home branch's question is absent
        // from every card once Going out is chosen.
        assertNull(AppHarness.find(stack, "What will you do at home?"));
        tap(a, "Cinema");
        next(a, "Thank you!");

        Store.Pulse p3 = store.pulses.get("p3");
        Store.Response response = store.responses.get("p3").get(alice.id);
        // Question 2 is on the chosen branch and gets an answer; question 1 belongs to the other
        // branch and has no entry.
        assertTrue(response.options.containsKey(p3.questions.get(2).token));
        assertFalse(response.options.containsKey(p3.questions.get(1).token));
    }

    @Test
    public void videoAndLinkRevealTheAnswersOnceOpened() {
        PulseEnrolActivity a = open("Matchday verdict");

        // the intro plays the pulse's video; Next comes once it was opened
        showing(a, "For the Football fans group.");
        View next = a.findViewById(R.id.pulse_bottom_next);
        // Next stays hidden on the intro card until its video has been opened.
        assertEquals(View.GONE, next.getVisibility());
        // Each playVideo call checks the id the player received, which tells apart the intro video
        // and the question's video.
        playVideo(a, "M7lc1UVf-VE");
        next(a, "Who was man of the match?");

        // a video question hides its answers until its video is played
        assertNull(AppHarness.find(card(a), "The striker"));
        playVideo(a, "dQw4w9WgXcQ");
        showing(a, "The striker");
        tap(a, "The striker");

        // a link question shows its answers once the link was opened
        next(a, "Rate the match out of 10");
        // The seek bar is not in the card at all until the link is opened, so findViewById returns
        // null.
        assertNull(card(a).findViewById(R.id.pulse_enrol_seek_bar));
        card(a).findViewById(R.id.pulse_enrol_link).performClick();
        // Robolectric records the intent that the link tap started instead of opening it, so its
        // data can be checked here.
        assertEquals("https://www.footballfans.example/report",
                shadowOf(a).getNextStartedActivity().getData().toString());
        assertTrue(harness.runUntil(3000, () -> card(a).findViewById(R.id.pulse_enrol_seek_bar) != null));
        // Opening the link leaves the pulse screen running.
        assertFalse(a.isFinishing());
    }

    @Test
    public void theIntroVideoWatchedForSecondsShowsNextOnReturnAndThePulseIsStored() {
        Store.User alice = store.userByEmail("alice@example.com");
        PulseEnrolActivity a = open("Matchday verdict");
        showing(a, "For the Football fans group.");
        card(a).findViewById(R.id.pulse_play_image).performClick();
        FullScreenVideoActivity player = harness.waitFor(FullScreenVideoActivity.class, 5000);
        harness.run(5000);
        player.finish();
        harness.waitFor(PulseEnrolActivity.class, 5000);
        next(a, "Who was man of the match?");
        playVideo(a, "dQw4w9WgXcQ");
        showing(a, "The keeper");
        tap(a, "The keeper");
        next(a, "Rate the match out of 10");
        card(a).findViewById(R.id.pulse_enrol_link).performClick();
        // The slider controls only appear once the link has been opened, so this polls for the
        // plus button before tapping it.
        assertTrue(harness.runUntil(3000, () -> card(a).findViewById(R.id.pulse_enrol_slider_plus) != null));
        card(a).findViewById(R.id.pulse_enrol_slider_plus).performClick();
        next(a, "Thank you!");
        // A single plus press is stored as 3 for this pulse's slider.
        assertEquals(Integer.valueOf(3), store.responses.get("p4").get(alice.id).sliders.values().iterator().next());
    }

    @Test
    public void sliderButtonsMoveOneStepAndStopAtTheEnds() {
        Store.User alice = store.userByEmail("alice@example.com");
        // Adds a pulse whose one question is a slider from 10 to 50 in steps of 5; open() finds it
        // in the feed by its title.
        Store.Pulse commute = store.addPulse(JsonParser.parseString("{\"title\": \"Commute\", \"questions\": [{\"text\": \"Minutes to work?\","
                + " \"format\": \"Slider\", \"slider_min\": 10, \"slider_max\": 50, \"slider_step\": 5}]}").getAsJsonObject(),
                System.currentTimeMillis(), false);
        PulseEnrolActivity a = open("Commute");
        showing(a, "Minutes to work?");
        TextView shown = card(a).findViewById(R.id.pulse_enrol_seek_popup);
        View plus = card(a).findViewById(R.id.pulse_enrol_slider_plus);
        // Each press adds one step of 5 until the maximum; the fourth press leaves 50 because the
        // value stops at the top end.
        for (String value : new String[]{"40", "45", "50", "50"}) {
            plus.performClick();
            assertEquals(value, shown.getText().toString());
        }
        // One minus press goes back a single step, from 50 to 45, which is the value stored.
        card(a).findViewById(R.id.pulse_enrol_slider_minus).performClick();
        assertEquals("45", shown.getText().toString());
        next(a, "Thank you!");
        assertEquals(Integer.valueOf(45), store.responses.get(commute.id).get(alice.id).sliders.values().iterator().next());
    }

    @Test
    public void multipleKeepsBetweenMinAndMaxAnswersAndBackNeedsADoublePress() {
        PulseEnrolActivity a = open("Morning coffee habits");
        showing(a, "How do you take your coffee?");
        tap(a, "Black");
        next(a, "Where do you buy coffee?");

        View next = a.findViewById(R.id.pulse_bottom_next);
        harness.run(300);
        // With nothing picked on the multiple-choice card, Next is hidden.
        assertEquals(View.GONE, next.getVisibility());
        tap(a, "Coffee shop");
        tap(a, "Supermarket");
        tap(a, "Online");
        tap(a, "At work");
        // Four taps leave three checks, so the fourth option was refused at this question's
        // maximum.
        assertEquals(3, checked(a));
        assertEquals(View.VISIBLE, next.getVisibility());
        // Tapping the three checked options again unchecks each one, so none is left and Next
        // hides again.
        tap(a, "Coffee shop");
        tap(a, "Supermarket");
        tap(a, "Online");
        assertEquals(0, checked(a));
        assertEquals(View.GONE, next.getVisibility());

        // The first back press does not finish the screen; the second one, 200 ms later, leads
        // back to SectionsActivity.
        a.onBackPressed();
        harness.run(200);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        harness.waitFor(SectionsActivity.class, 5000);
    }

    @Test
    public void thePulseTimerRunningOutShowsTheTimedOutDialog() {
        PulseEnrolActivity a = open("Holiday destinations");
        showing(a, "Pick your next trip");
        // the pulse's timeout_seconds pass on the device's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        DialogPulseTimedOutActivity dialog = harness.waitFor(DialogPulseTimedOutActivity.class, 5000);
        dialog.findViewById(R.id.btn_agree).performClick();
        harness.waitFor(SectionsActivity.class, 5000);
        // Either state is accepted, since the activity may still be finishing or already destroyed
        // when this is checked.
        assertTrue(a.isFinishing() || a.isDestroyed());
    }

    // ------------------------------------------------------------------ the user's hands

    /** From the app's start, taps the pulse with that title in the feed and waits for the pulse screen. */
    private PulseEnrolActivity open(String title) {
        // Each call starts from the splash screen, so a test that calls open() again goes through
        // the feed again.
        harness.launch(SplashActivity.class, null);
        SectionsActivity sections = harness.waitFor(SectionsActivity.class, 30000);
        RecyclerView feed = sections.findViewById(R.id.rv);
        // Polls until the title has a row in the feed; feedPosition returns 0 while the adapter is
        // missing or the title is absent.
        assertTrue(title, harness.runUntil(10000, () -> feedPosition(feed, title) > 0));
        harness.run(2000); // a row drops taps in its first moments
        int position = feedPosition(feed, title);
        feed.scrollToPosition(position);
        harness.run(200);
        // Finds the title's text view inside the row, then climbs its parents up to the view with
        // id cardView, which is the view that takes the tap.
        View row = AppHarness.find(feed.findViewHolderForAdapterPosition(position).itemView, title);
        while (row.getId() != R.id.cardView) {
            row = (View) row.getParent();
        }
        row.performClick();
        return harness.waitFor(PulseEnrolActivity.class, 10000);
    }

    /** The feed row of the pulse with that title (row 0 is a spacer), or 0. */
    private static int feedPosition(RecyclerView feed, String title) {
        // Until the feed has an adapter there is no row to find; returning 0 keeps the poll in
        // open() going.
        if (feed.getAdapter() == null) {
            return 0;
        }
        List<PulseFeedItem> items = ((PulsesFeedAdapter) feed.getAdapter()).getAllItems();
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) {
                // Item i sits at row i + 1 because of the spacer, so the first item gives 1 and 0
                // can mean not found.
                return i + 1;
            }
        }
        return 0;
    }

    /** The nested list of the card at the top of the stack. */
    private static RecyclerView card(PulseEnrolActivity a) {
        CardStackView stack = a.findViewById(R.id.activity_main_card_stack_view);
        // Reads the stack's top view again on every call, so helpers always work on the card
        // currently in front.
        return stack.getTopView().findViewById(R.id.pulse_enrol_rv);
    }

    private void showing(PulseEnrolActivity a, String text) {
        // Polls up to 5000 ms; the assertion message is the text that never appeared.
        assertTrue(text, harness.runUntil(5000, () -> AppHarness.find(card(a), text) != null));
    }

    private void tap(PulseEnrolActivity a, String text) {
        View v = AppHarness.find(card(a), text);
        assertNotNull(text, v);
        // Climbs from the text's view to the first view with a click listener, which may be the
        // view itself; this needs some ancestor to have a listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        harness.run(100);
    }

    /** Presses Next once it shows and waits for the card with that text. */
    private void next(PulseEnrolActivity a, String text) {
        View next = a.findViewById(R.id.pulse_bottom_next);
        // Waits up to 3000 ms for Next to show, then lets another 1000 ms pass before the click.
        assertTrue("next before " + text, harness.runUntil(3000, () -> next.getVisibility() == View.VISIBLE));
        harness.run(1000);
        next.performClick();
        showing(a, text);
    }

    private int checked(PulseEnrolActivity a) {
        int count = 0;
        RecyclerView list = card(a);
        // Counts only rows attached to the list, so options that are scrolled out of view are not
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View check = list.getChildAt(i).findViewById(R.id.pulse_item_check);
            // A row counts as checked when it has a check view and that view is visible.
            if (check != null && check.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /** Taps the play button of the card's video header, comes back from the player and checks what it played. */
    private void playVideo(PulseEnrolActivity a, String videoId) {
        card(a).findViewById(R.id.pulse_play_image).performClick();
        FullScreenVideoActivity player = harness.waitFor(FullScreenVideoActivity.class, 5000);
        // The player gets the video id as an intent extra under VIDEO_KEY.
        assertEquals(videoId, player.getIntent().getStringExtra(FullScreenVideoActivity.VIDEO_KEY));
        player.finish();
        harness.waitFor(PulseEnrolActivity.class, 5000);
    }

    /** Holds the row with that text, then drags it onto the row with the other text. */
    private void drag(PulseEnrolActivity a, String text, String onto) {
        RecyclerView list = card(a);
        View from = AppHarness.find(list, text);
        View to = AppHarness.find(list, onto);
        int[] listAt = new int[2];
        int[] fromAt = new int[2];
        int[] toAt = new int[2];
        list.getLocationInWindow(listAt);
        from.getLocationInWindow(fromAt);
        to.getLocationInWindow(toAt);
        // Coordinates are relative to the list, since the events go to the list's
        // dispatchTouchEvent: the middle of the source row.
        float x = fromAt[0] - listAt[0] + from.getWidth() / 2f;
        float y = fromAt[1] - listAt[1] + from.getHeight() / 2f;
        // The drop point is a quarter of the way down the target row, in its upper half. For
        // example, with the source at y 300 and toY 100, move step 5 is at y 200.
        float toY = toAt[1] - listAt[1] + to.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held for 400 ms before it moves, which is long enough for the hold to
        // start the drag.
        harness.run(400);
        // Ten moves of one tenth of the distance each, with 100 ms after each one; every event
        // keeps the same down time, so they form one gesture.
        for (int i = 1; i <= 10; i++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            harness.run(100);
        }
        // The release is at the drop point, then 500 ms pass for the list to settle.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        harness.run(500);
    }

    /** Shows or hides the soft keyboard: the window's visible frame loses its height. */
    private void keyboard(PulseEnrolActivity a, boolean shown) {
        Rect frame = new Rect();
        ShadowDisplay.getDefaultDisplay().getRectSize(frame);
        // Shrinks the default display by 300 px to show the keyboard and gives the 300 px back to
        // hide it, so calls must come in shown/hidden pairs to restore the height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(frame.height() + (shown ? -300 : 300));
        // Asks for a new layout so views see the changed height before the 300 ms pass.
        a.getWindow().getDecorView().requestLayout();
        harness.run(300);
    }
}
