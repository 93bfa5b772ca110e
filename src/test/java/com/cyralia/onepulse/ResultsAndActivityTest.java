/*
 * Covers pulse results, the activity feed's results and messages pages, share mode and feedback,
 * under Robolectric at a fixed screen size. Tests set up data on the backend in two ways: HTTP
 * calls made as other users (call and answer), or direct writes into the Store. They then start
 * the app as alice with start and move between pages with openActivityPage. Assertions read views
 * from RecyclerView holders or rows. Only rows that are laid out can be found, so tests scroll a
 * list before looking up a position further down. Screens and server changes arrive
 * asynchronously, so tests wait with runUntil and waitFor instead of asserting once.
 */
package com.cyralia.onepulse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.PulseResultsActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.adapter.holder.results.BarChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.ImagesViewHolder;
import com.cyralia.onepulse.adapter.holder.results.PieChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.SliderViewHolder;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.fragment.ActivitiesFeedFragment;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.server.Store;
import com.google.gson.JsonArray;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pulse results (from the activity feed and the pulse's last card, share mode) and the activity feed tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class ResultsAndActivityTest {

    /**
     * A new harness, with its own backend, is made for each test and stopped in tearDown.
     */
    private AppHarness harness;

    @Before
    public void setUp() {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void afterAnsweringThePulsesLastCardShowsItsResultsAndTheFeedsResultRowOpensTheSame() throws Exception {
        SectionsActivity sections = start();
        RecyclerView feed = sections.findViewById(R.id.rv);
        // feedPosition returns 0 until the adapter exists and holds the pulse, so a positive value
        // means the row can be tapped.
        assertTrue(harness.runUntil(10000, () -> feedPosition(feed, "Holiday destinations") > 0));
        harness.run(2000); // a row drops taps in its first moments
        int position = feedPosition(feed, "Holiday destinations");
        // findViewHolderForAdapterPosition returns only bound holders, so the row is scrolled into
        // view first.
        feed.scrollToPosition(position);
        harness.run(200);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performClick();
        PulseEnrolActivity pulse = harness.waitFor(PulseEnrolActivity.class, 10000);
        CardStackView stack = pulse.findViewById(R.id.activity_main_card_stack_view);
        // The stack's top card is read again on each poll, because the card with the Beach option
        // may arrive after the activity starts.
        assertTrue(harness.runUntil(5000, () -> stack.getTopView() != null && AppHarness.find(stack.getTopView(), "Beach") != null));
        View beach = AppHarness.find(stack.getTopView(), "Beach");
        // The option's text view has no listener of its own, so the loop climbs to the clickable
        // option container.
        while (!beach.hasOnClickListeners()) {
            beach = (View) beach.getParent();
        }
        beach.performClick();
        View next = pulse.findViewById(R.id.pulse_bottom_next);
        View split = pulse.findViewById(R.id.pulse_bottom_layout_split);
        // Each round waits for either the Next button or the split bottom bar, pauses 1 s, and
        // presses Next only if the split bar has not appeared. The split bar appearing marks the
        // last card.
        while (split.getVisibility() != View.VISIBLE) {
            assertTrue(harness.runUntil(5000, () -> next.getVisibility() == View.VISIBLE || split.getVisibility() == View.VISIBLE));
            harness.run(1000);
            if (split.getVisibility() != View.VISIBLE) {
                next.performClick();
            }
        }
        harness.run(1000);
        // The right half of the split bar opens the results.
        pulse.findViewById(R.id.right_layout).performClick();

        PulseResultsActivity shown = harness.waitFor(PulseResultsActivity.class, 10000);
        assertEquals("Holiday destinations", shown.getSupportActionBar().getTitle().toString());
        // The Pulses button shows when results open from the pulse's last card, and is GONE when
        // they open from the activity feed.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.results_pulses).getVisibility());
        RecyclerView rows = (RecyclerView) shown.findViewById(R.id.results_recyclerview);
        harness.run(300);
        String own = ((PieChartViewHolder) rows.findViewHolderForAdapterPosition(0)).answer.getText().toString();
        assertEquals("You and 50% of people answered Beach", own);

        shown.findViewById(R.id.results_pulses).performClick();
        harness.waitFor(SectionsActivity.class, 5000);
        // the app opened again: its results page lists the pulse just answered
        harness.launch(SplashActivity.class, null);
        SectionsActivity reopened = harness.waitFor(SectionsActivity.class, 15000);
        RecyclerView results = openActivityPage(reopened, "results");
        assertTrue(harness.runUntil(5000, () -> rowWith(results, "Holiday destinations") != null));
        rowWith(results, "Holiday destinations").findViewById(R.id.resultsBtn).performClick();
        PulseResultsActivity again = harness.waitFor(PulseResultsActivity.class, 5000);
        RecyclerView sameRows = (RecyclerView) again.findViewById(R.id.results_recyclerview);
        harness.run(300);
        // Both routes to the results must produce the same answer text for the first question.
        assertEquals(own, ((PieChartViewHolder) sameRows.findViewHolderForAdapterPosition(0)).answer.getText().toString());
    }

    @Test
    public void aResultRowOfTheActivityFeedOpensThePulsesResultsWithEveryChartAndTheUsersOwnAnswer() throws Exception {
        // Bob, carol and alice answer p2. If these three are its only answerers, Green is 1 of 3
        // (33%) and Yes is 2 of 3 (67%), as asserted below. Alice's p1 answer gives a slider value
        // of 4 and skips the last question.
        answer("bob@example.com", "p2", "Red", new String[]{"Comedy", "Drama", "Documentary", "Sci-fi"}, "No");
        answer("carol@example.com", "p2", "Red", new String[]{"Drama", "Comedy", "Sci-fi", "Documentary"}, "Yes");
        answer("alice@example.com", "p2", "Green", new String[]{"Sci-fi", "Drama", "Comedy", "Documentary"}, "Yes");
        answer("alice@example.com", "p1", "Black", new String[]{"Online", "At work"}, "No", 4, null);
        SectionsActivity sections = start();
        RecyclerView results = openActivityPage(sections, "results");
        assertTrue(harness.runUntil(5000, () -> rowWith(results, "Streaming favourites") != null));
        View coffee = rowWith(results, "Morning coffee habits");
        // The feed row's text differs from the results screen's: it quotes the option and has no
        // "You and" prefix.
        assertTrue(shows(coffee, "67% of people answered \"Black\""));

        coffee.findViewById(R.id.resultsBtn).performClick();
        PulseResultsActivity shown = harness.waitFor(PulseResultsActivity.class, 5000);
        assertEquals("Morning coffee habits", shown.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.results_pulses).getVisibility());
        RecyclerView rows = (RecyclerView) shown.findViewById(R.id.results_recyclerview);
        // Holders follow question sequence: an exclusive pie chart, a multiple-choice bar chart, a
        // yes/no pie chart and then the slider.
        PieChartViewHolder exclusive = (PieChartViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertEquals("You and 67% of people answered Black", exclusive.answer.getText().toString());
        BarChartViewHolder multiple = (BarChartViewHolder) rows.findViewHolderForAdapterPosition(1);
        assertEquals("You and 33% of people answered Online", multiple.answer.getText().toString());
        // Positions 2 and 3 may lie below the screen, so each is scrolled to before its holder is
        // looked up.
        rows.scrollToPosition(2);
        harness.run(200);
        PieChartViewHolder yesNo = (PieChartViewHolder) rows.findViewHolderForAdapterPosition(2);
        assertEquals("You and 67% of people answered No", yesNo.answer.getText().toString());
        rows.scrollToPosition(3);
        harness.run(200);
        SliderViewHolder slider = (SliderViewHolder) rows.findViewHolderForAdapterPosition(3);
        assertEquals("You answered 4\nCollectively the answer is 4", slider.answer.getText().toString());

        shown.onBackPressed();
        harness.waitFor(SectionsActivity.class, 5000);
        // The results list from before is reused, because going back returns to the same activity
        // and its fragment.
        rowWith(results, "Streaming favourites").findViewById(R.id.resultsBtn).performClick();
        shown = harness.waitFor(PulseResultsActivity.class, 5000);
        RecyclerView streaming = (RecyclerView) shown.findViewById(R.id.results_recyclerview);
        harness.run(300);
        ImagesViewHolder images = (ImagesViewHolder) streaming.findViewHolderForAdapterPosition(0);
        assertEquals("You and 33% of people answered Green", images.answer.getText().toString());
        assertEquals(4, images.gridLayout.getChildCount());
        // Alice's pick is the one marked as last selected, and it holds the second grid cell.
        assertEquals("33%", ((TextView) images.getLastSelectedView().findViewById(R.id.image_percentage)).getText().toString());
        assertTrue(images.gridLayout.getChildAt(1) == images.getLastSelectedView());
        BarChartViewHolder ranking = (BarChartViewHolder) streaming.findViewHolderForAdapterPosition(1);
        assertEquals("Drama was ranked number 1", ranking.answer.getText().toString());
        streaming.scrollToPosition(2);
        harness.run(200);
        PieChartViewHolder exclusiveWithComment = (PieChartViewHolder) streaming.findViewHolderForAdapterPosition(2);
        assertEquals("You and 67% of people answered Yes", exclusiveWithComment.answer.getText().toString());
    }

    @Test
    public void aFailedRefreshOfTheResultsPageStopsItsSpinner() throws Exception {
        SectionsActivity sections = start();
        RecyclerView results = openActivityPage(sections, "results");
        // The results list sits directly inside the page's SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) results.getParent();
        // With the server stopped, the refresh request fails, and the test checks that failure
        // still clears the spinner.
        harness.server.stop();
        // what the widget calls once a pull ends
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertTrue(harness.runUntil(8000, () -> !refresh.isRefreshing()));
    }

    @Test
    public void shareModeSendsTheChosenCardsThroughTheFileProvider() throws Exception {
        answer("alice@example.com", "p1", "Black", new String[]{"Online"}, "No", 4, null);
        SectionsActivity sections = start();
        RecyclerView results = openActivityPage(sections, "results");
        rowWith(results, "Morning coffee habits").findViewById(R.id.resultsBtn).performClick();
        PulseResultsActivity shown = harness.waitFor(PulseResultsActivity.class, 5000);
        RecyclerView rows = (RecyclerView) shown.findViewById(R.id.results_recyclerview);
        harness.run(300);

        // The share menu item turns on share mode, which shows the doShareBtn button and a share
        // button on each card.
        shadowOf(shown).clickMenuItem(R.id.share);
        harness.run(1000);
        assertTrue(shown.findViewById(R.id.doShareBtn).isShown());
        // Cards 1 and 3 are chosen. Card 3 is scrolled into view first so that its holder is
        // bound.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.shareBtn).performClick();
        rows.scrollToPosition(3);
        harness.run(600);
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.shareBtn).performClick();
        harness.run(600);
        shown.findViewById(R.id.doShareBtn).performClick();
        harness.run(300);

        // harness.outside collects intents sent outside the app. The newest is the chooser, which
        // wraps the ACTION_SEND_MULTIPLE intent.
        Intent chooser = harness.outside.get(harness.outside.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        List<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        // Each image must be a content URI from the app's file provider whose last path segment
        // names a non-empty snapshot in the external Pictures directory.
        for (Uri image : images) {
            assertEquals("content", image.getScheme());
            assertEquals("com.cyralia.onepulse.provider", image.getAuthority());
            java.io.File snapshot = new java.io.File(shown.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                    image.getLastPathSegment());
            assertTrue(snapshot.length() > 0);
        }
    }

    @Test
    public void anInviteFromAnotherUserShowsAsARowWhoseConfirmMakesThemFriends() throws Exception {
        // Dan invites alice by username with a form-encoded POST, which makes an invite row appear
        // on alice's messages page.
        call("dan@example.com", "POST", "/friends", "application/x-www-form-urlencoded",
                "username=" + URLEncoder.encode("alice", "UTF-8"));
        SectionsActivity sections = start();
        RecyclerView messages = openActivityPage(sections, "messages");
        View invite = rowWith(messages, "dan wants to be your friend");
        invite.findViewById(R.id.confirmBtn).performClick();
        Store store = harness.server.store();
        // Confirming must make the friendship mutual, so both users' friends lists are checked.
        assertTrue(harness.runUntil(5000, () -> store.userByEmail("alice@example.com").friends.contains(store.userByEmail("dan@example.com").id)));
        assertTrue(store.userByEmail("dan@example.com").friends.contains(store.userByEmail("alice@example.com").id));
        harness.run(300);
        assertEquals("You and dan are now friends.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theMessagesPageShowsEveryRowTypeUnderDayHeadersAndPagesOnScroll() throws Exception {
        Store store = harness.server.store();
        String alice = store.userByEmail("alice@example.com").id;
        String[] types = {"invite_sent_message", "invite_accepted_message", "invite_received_message", "community_joined_message",
                "community_broadcast_message", "award_earned_message", "withdrawel_success_message", "queue_status_message",
                "referral_reward_message"};
        // Alice's existing activities are cleared so that only the rows added here appear.
        store.activities.get(alice).clear();
        long now = System.currentTimeMillis();
        for (int i = 0; i < types.length; i++) {
            // Row i is dated i days earlier (86,400,000 ms is one day), so row 0 falls under Today
            // and row 1 under Yesterday.
            message(alice, types[i], "Row " + i, now - i * 86_400_000L);
        }
        for (int i = 0; i < 12; i++) {
            // Twelve older generic notes, 20 to 31 days back, bring the total to 21 messages.
            message(alice, "generic_message", "Older note " + i, now - (20 + i) * 86_400_000L);
        }
        SectionsActivity sections = start();
        RecyclerView messages = openActivityPage(sections, "messages");
        // the first page ends within the listener's threshold on screen: the second follows at once
        assertTrue(harness.runUntil(5000, () -> messages.getAdapter().getItemCount() == 21));
        // viewTypes[i] is the adapter view type expected for types[i] at position i + 1. The
        // broadcast and referral messages both map to 5.
        int[] viewTypes = {2, 3, 8, 4, 5, 6, 7, 9, 5};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], viewTypes[i], messages.getAdapter().getItemViewType(i + 1));
            messages.scrollToPosition(i + 1);
            harness.run(100);
            // The award row shows text built from its level ("3"), not the "Row i" text.
            assertNotNull(types[i], rowWith(messages, types[i].equals("award_earned_message") ? "reached level 3" : "Row " + i));
        }
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) messages.getItemDecorationAt(0);
        // Header lookups use adapter positions, so position 1 is row 0 and position 2 is row 1.
        assertEquals("Today", ((TextView) headers.getHeaderView(messages, 1).findViewById(R.id.dateText)).getText().toString());
        assertEquals("Yesterday", ((TextView) headers.getHeaderView(messages, 2).findViewById(R.id.dateText)).getText().toString());

        messages.scrollToPosition(20);
        assertTrue(harness.runUntil(5000, () -> messages.getAdapter().getItemCount() == 22));

    }

    @Test
    public void feedbackTypedAtTheTopOfMessagesReachesTheBackend() throws Exception {
        SectionsActivity sections = start();
        RecyclerView messages = openActivityPage(sections, "messages");
        // The feedback input lives in the list's top row, not in the activity's own layout.
        EditText input = (EditText) messages.getChildAt(0).findViewById(R.id.messageInput);
        input.requestFocus();
        input.setText("Please add more coffee pulses");
        // The send button is checked for visibility only after the keyboard opens.
        harness.openKeyboard(sections, 600);
        View send = sections.findViewById(R.id.sendMsgButton);
        assertTrue(send.isShown());
        send.performClick();
        assertTrue(harness.runUntil(5000, () -> !harness.server.store().feedback.isEmpty()));
        // The backend stores feedback as the user id and the text joined by "|".
        assertEquals(harness.server.store().userByEmail("alice@example.com").id + "|Please add more coffee pulses",
                harness.server.store().feedback.get(0));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private SectionsActivity start() throws Exception {
        harness.signIn("alice@example.com");
        harness.launch(SplashActivity.class, null);
        return harness.waitFor(SectionsActivity.class, 15000);
    }

    /** Taps the activity tab, then the page's title, and waits for the page's first response. */
    private RecyclerView openActivityPage(Activity sections, String type) {
        // The tab layout's first child holds the tab views, and index 1 is the activity tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) sections.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        harness.run(300);
        // The results page is opened through the second title and the messages page through the
        // first.
        sections.findViewById(type.equals("results") ? R.id.secondPageTitle : R.id.firstPageTitle).performClick();
        // The wait ends only when the fragment has a view, an adapter and at least one laid-out
        // row.
        assertTrue(harness.runUntil(8000, () -> list(sections, type) != null && list(sections, type).getAdapter() != null
                && list(sections, type).getChildCount() > 0));
        return list(sections, type);
    }

    private static RecyclerView list(Activity activity, String type) {
        // Fragments are matched by their TYPE argument. The result is null until the fragment's
        // view has been created.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ActivitiesFeedFragment && type.equals(f.getArguments().getString(ActivitiesFeedFragment.TYPE))
                    && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    /** The pulses feed's row of the pulse with that title (row 0 is a spacer), or 0. */
    private static int feedPosition(RecyclerView feed, String title) {
        if (feed.getAdapter() == null) {
            return 0;
        }
        // Adapter position is the item index plus one because of the spacer, so item 2 is at
        // position 3. A return of 0 means not found.
        List<PulseFeedItem> items = ((PulsesFeedAdapter) feed.getAdapter()).getAllItems();
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The laid-out row that shows this text somewhere, or null. */
    private static View rowWith(RecyclerView list, String text) {
        // Only rows laid out on screen are searched, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Matching is by substring, so part of a longer row text is enough.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A message the backend wrote for the user at that time. */
    private void message(String userId, String type, String text, long time) {
        Store.Activity a = new Store.Activity();
        a.type = type;
        a.time = time;
        // The header is filled with every field a row type might read (text, header, reward,
        // level, queue_position), so the same data serves each of the types.
        a.header.addProperty("text", text);
        a.header.addProperty("header", text);
        a.header.addProperty("reward", "2.00");
        a.header.addProperty("level", "3");
        a.header.addProperty("queue_position", "4");
        a.body.addProperty("text", text);
        harness.server.store().addActivity(userId, a, false);
    }

    /** A backend call as the given user, the way another device would make it; returns the JSON body. */
    private String call(String email, String method, String path, String contentType, String body) throws Exception {
        Store store = harness.server.store();
        HttpURLConnection c = (HttpURLConnection) new URL(harness.server.url() + path).openConnection();
        c.setRequestMethod(method);
        // A new token is issued for every call, as with a new device login.
        c.setRequestProperty("Authorization", "Bearer " + store.login(store.userByEmail(email)));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails, with the path as the message.
        assertEquals(path, 200, c.getResponseCode());
        // The "\\A" delimiter makes the scanner return the whole response as one token.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Answers a pulse as a user, one value per main question in sequence order: an option's text, several texts
     * (Multiple; Drag & Drop in rank order), a slider value, or null to skip.
     */
    private void answer(String email, String pulseId, Object... values) throws Exception {
        Store.Pulse p = harness.server.store().pulses.get(pulseId);
        // A copy of the questions is sorted by sequence so that values[i] lines up with the i-th
        // question, and the stored list is left as it is. Questions beyond values.length are not
        // sent.
        List<Store.Question> questions = new ArrayList<>(p.questions);
        questions.sort((a, b) -> Integer.compare(a.sequence, b.sequence));
        JsonArray items = new JsonArray();
        for (int i = 0; i < values.length; i++) {
            Store.Question q = questions.get(i);
            JsonObject data = new JsonObject();
            // An Integer is sent as slider_value with no answers array.
            if (values[i] instanceof Integer) {
                data.addProperty("slider_value", (Integer) values[i]);
            } else if (values[i] != null) {
                // A single String is wrapped so that exclusive and multiple answers go through the
                // same loop.
                String[] texts = values[i] instanceof String ? new String[]{(String) values[i]} : (String[]) values[i];
                JsonArray answers = new JsonArray();
                // rank counts from 1 in the order the texts are given. For example,
                // {"Comedy","Drama"} on a Drag & Drop question sends Comedy with rank 1 and Drama
                // with rank 2.
                for (int rank = 1; rank <= texts.length; rank++) {
                    for (Store.Option o : q.answers) {
                        // Options are matched by exact text, and a text that matches no option
                        // adds no answer.
                        if (o.text.equals(texts[rank - 1])) {
                            JsonObject a = new JsonObject();
                            a.addProperty("option_token", o.token);
                            JsonObject option = new JsonObject();
                            if (q.format.equals("Drag & Drop")) {
                                option.addProperty("rank", rank);
                            }
                            a.add("option", option);
                            answers.add(a);
                        }
                    }
                }
                data.add("answers", answers);
            }
            // A null value still lists the question, but with an empty data object.
            JsonObject item = new JsonObject();
            item.addProperty("data_token", q.token);
            item.add("data", data);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("questions", items);
        call(email, "POST", "/answers/" + p.questionsToken, "application/json", body.toString());
    }
}

