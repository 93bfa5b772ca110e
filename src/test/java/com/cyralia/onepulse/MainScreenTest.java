/*
 * Exercises the main screen after a start through the splash: its four tabs and header, the paged
 * pulses feed with pull to refresh and swipe to delete, and opening pulses by tap, code, scan,
 * stored link or push. It also covers realtime updates of the tab badge. Each test gets a fresh
 * AppHarness with the seeded user signed in, and helpers reach the feed's RecyclerView through the
 * PulsesFeedFragment in the fragment manager and read the PulsesFeedAdapter's items. Row 0 of the
 * list is a spacer, so the adapter's item i sits at list position i + 1.
 */
package com.cyralia.onepulse;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cyralia.onepulse.activity.BarcodeCaptureActivity;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.LPInfoActivity;
import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.PulseEnrolQueuedActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.fragment.ActivitiesFeedViewPagerFragment;
import com.cyralia.onepulse.fragment.GroupsFragment;
import com.cyralia.onepulse.fragment.ProfileFragment;
import com.cyralia.onepulse.fragment.PulsesFeedFragment;
import com.cyralia.onepulse.instance_id.OnePulseGcmListenerService;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.server.Store;
import com.cyralia.onepulse.view.IconTabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import devicecamera.FrameSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (SectionsActivity), its pulses feed, scanning, realtime and push, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppHarness harness;
    /**
     * The harness backend's store, used to add extra pulses and to read what reached the server.
     */
    private Store store;
    /**
     * The signed-in user's record; its deleted, unlocked, groups and queue memberships show what
     * the app sent.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        store = harness.server.store();
        alice = store.userByEmail("alice@example.com");
        harness.signIn("alice@example.com");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void eachTabOpensWithItsTitleAndTheHeaderShowsTheUser() {
        SectionsActivity sections = start();
        // Tab titles come from the main_titles array in tab order.
        String[] titles = sections.getResources().getStringArray(R.array.main_titles);
        IconTabLayout tabs = sections.findViewById(R.id.tabLayout);
        // The expected page for each tab index, in the same order as the titles.
        Class<?>[] pages = {PulsesFeedFragment.class, ActivitiesFeedViewPagerFragment.class, GroupsFragment.class,
                ProfileFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabs.getTabAt(i).select();
            harness.run(200);
            assertEquals(titles[i], sections.getSupportActionBar().getTitle().toString());
            // isShown also requires every parent to be visible, so only the page of the selected
            // tab passes.
            assertTrue(pages[i].getSimpleName() + " shown", page(sections, pages[i]).getView().isShown());
        }
        // The header shows the signed-in user's name.
        assertEquals("alice", ((TextView) sections.findViewById(R.id.userName)).getText().toString());

        tabs.getTabAt(0).select();
        // the header's XP bar (the feed has a progressBar of its own)
        ((View) sections.findViewById(R.id.codeInputView).getParent()).findViewById(R.id.progressBar).performClick();
        // The XP bar opens the info screen; finishing it brings the main screen back.
        harness.waitFor(LPInfoActivity.class, 5000).finish();
        harness.waitFor(SectionsActivity.class, 5000);

        // The first back does not finish the main screen; only the second one does.
        sections.onBackPressed();
        assertFalse(sections.isFinishing());
        sections.onBackPressed();
        assertTrue(sections.isFinishing());
    }

    @Test
    public void feedShowsItsFirstPagesAndLoadsTheNextOnScrollAlsoAfterAPullToRefresh() {
        // Ten extra pulses make the feed longer than one page.
        for (int i = 0; i < 10; i++) {
            store.addPulse(pulseJson("Older pulse " + i), 0, false);
        }
        SectionsActivity sections = start();
        int total = 16; // alice's 6 of the seed and these 10
        int shown = feedItems(sections).size();
        // The first load must hold at least 5 items but fewer than all 16, so that paging is
        // exercised.
        assertTrue("a page at least, not all: " + shown, shown >= 5 && shown < total);
        scrollToTheEnd(sections, total);

        // Kept so that a new adapter instance after the refresh shows page 1 was built again.
        RecyclerView.Adapter<?> loaded = feedList(sections).getAdapter();
        pullToRefresh(sections);
        assertTrue("page 1 again", harness.runUntil(5000, () -> feedList(sections).getAdapter() != loaded));
        // Paging must still work after the refresh, reaching all 16 with no duplicates.
        scrollToTheEnd(sections, total);
    }

    @Test
    public void aPageCutOffByOpeningAPulseLoadsAgainWhenTheFeedComesBack() {
        for (int i = 0; i < 10; i++) {
            store.addPulse(pulseJson("Older pulse " + i), 0, false);
        }
        SectionsActivity sections = start();
        // Collects async task runnables instead of running them.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // page 2's processing stays running
        feedList(sections).scrollToPosition(feedList(sections).getAdapter().getItemCount() - 1);
        // A held runnable means page 2's reply has arrived and its processing is parked.
        assertTrue("page 2 arrived", harness.runUntil(5000, () -> !held.isEmpty()));
        // Opening a pulse leaves the feed while page 2 is still unprocessed.
        clickFeedRow(sections, "p1");
        harness.waitFor(PulseEnrolActivity.class, 8000).finish();
        // The executor is restored first, then the held work runs, so the cut-off page finishes
        // late.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        harness.waitFor(SectionsActivity.class, 5000);
        // Once back, the feed must fill again and still reach all 16 pulses.
        assertTrue("feed reloaded", harness.runUntil(5000, () -> !feedItems(sections).isEmpty()));
        scrollToTheEnd(sections, 16);
    }

    @Test
    public void pullToRefreshShowsTheBackendsFeedAndTheEmptyViewWhenNothingIsLeft() {
        SectionsActivity sections = start();
        // Marking every pulse deleted for the user on the server leaves the next fetch empty.
        for (Store.Pulse p : store.pulses.values()) {
            alice.deleted.add(p.id);
        }
        pullToRefresh(sections);
        assertTrue(harness.runUntil(5000, () -> feedItems(sections).isEmpty()));
        // An empty feed shows the empty view.
        assertTrue(feedFragment(sections).getView().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void swipingAPulseAwayDeletesItOnTheBackend() {
        SectionsActivity sections = start();
        RecyclerView list = feedList(sections);
        // Position 1 is the first pulse card, since position 0 is the gap row.
        String first = feedIds(sections).get(0);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The vertical middle of the row; for example a row from 100 to 300 gives 200.
        float y = (row.getTop() + row.getBottom()) / 2f;
        // A drag from left to right across almost the full width, 10 pixels in from each edge.
        drag(list, 10, y, list.getWidth() - 10, y);

        // Waits for the server to record the delete.
        assertTrue(harness.runUntil(5000, () -> alice.deleted.contains(first)));
        // The card is also gone from the adapter's items.
        assertFalse(feedIds(sections).contains(first));
    }

    @Test
    public void aSwipeOnTheGapAboveTheFirstCardDoesNothing() {
        SectionsActivity sections = start();
        RecyclerView list = feedList(sections);
        List<String> ids = feedIds(sections);
        // Position 0 is the gap row above the first card.
        View gap = list.findViewHolderForAdapterPosition(0).itemView;
        float y = (gap.getTop() + gap.getBottom()) / 2f;
        drag(list, 10, y, list.getWidth() - 10, y);
        // A full second for any swipe handling to run before comparing.
        harness.run(1000);

        // The feed is unchanged and the server recorded no delete.
        assertEquals(ids, feedIds(sections));
        assertTrue(alice.deleted.isEmpty());
    }

    @Test
    public void aPulseCodeOrAStoredLinkOpensItsPulse() throws Exception {
        SectionsActivity sections = start();
        // The code button opens the code bar's input field.
        sections.findViewById(R.id.codeBtn).performClick();
        EditText code = sections.findViewById(R.id.codeInputEditText);
        code.setText("TASTE42");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // TASTE42 opens pulse p5 in the enrol screen.
        assertEquals("p5", enrolledPulse(harness.waitFor(PulseEnrolActivity.class, 8000)));
        // The server marks the pulse as unlocked for the user.
        assertTrue(alice.unlocked.contains("p5"));
        // Stopped here and replaced below, so the second part starts from a new harness and
        // backend; tearDown then stops the new one.
        harness.stop();

        // a pulse link stored by DeepLinkActivity is taken up when the main screen opens
        harness = new AppHarness();
        store = harness.server.store();
        harness.signIn("alice@example.com");
        // Saved before start, so the main screen finds it as it opens.
        PreferencesHelper.saveDeepLinkDataPulseCode("LIVE1");
        start();
        // The stored code LIVE1 opens pulse p6.
        assertEquals("p6", enrolledPulse(harness.waitFor(PulseEnrolActivity.class, 8000)));
    }

    @Test
    public void aTapOnAPulseEnrolsAndOpensItOrItsQueue() {
        SectionsActivity sections = start();
        Store.Pulse live = store.pulses.get("p6");
        live.active.add(store.userByEmail("bob@example.com").id); // its one seat is taken
        clickFeedRow(sections, "p1");
        assertEquals("p1", enrolledPulse(harness.waitFor(PulseEnrolActivity.class, 8000)));
        // Closes the enrol screen to return to the feed.
        harness.front().finish();
        harness.waitFor(SectionsActivity.class, 5000);
        // Waits until p6 is in the feed again after returning.
        harness.runUntil(5000, () -> feedIds(sections).contains("p6"));
        harness.run(2100); // taps are blocked for 2 s after a pulse opens

        clickFeedRow(sections, "p6");
        // With its seat taken, p6 opens the queue screen and the server queues the user.
        harness.waitFor(PulseEnrolQueuedActivity.class, 8000);
        assertTrue(live.queue.contains(alice.id));
    }

    @Test
    public void aScannedGroupCodeJoinsTheGroup() throws Exception {
        SectionsActivity sections = start();
        // Opens the capture screen straight away instead of going through a button.
        sections.startScanningCode();
        harness.waitFor(BarcodeCaptureActivity.class, 10000);
        // A QR image of the group code RUN, handed to FrameSource.
        FrameSource.put(qr("RUN"));
        assertTrue(harness.runUntil(8000, () -> alice.groups.contains("g2")));
        harness.waitFor(SectionsActivity.class, 5000);
        IconTabLayout tabs = sections.findViewById(R.id.tabLayout);
        // After the join the main screen switches to tab 1, the activity page.
        assertTrue(harness.runUntil(3000, () -> tabs.getCurrentPosition() == 1));
    }

    @Test
    public void aPulseReceivedInRealtimeRaisesTheBadgeAndReloadsTheFeed() {
        SectionsActivity sections = start();
        IconTabLayout tabs = sections.findViewById(R.id.tabLayout);
        // Tab 1 is on screen when the pulse arrives, so the pulse badge counts it as unviewed.
        tabs.getTabAt(1).select();
        harness.run(200);

        // Added on the server while the app runs; nothing in the test asks the app to fetch it.
        Store.Pulse fresh = store.addPulse(pulseJson("Fresh pulse"), System.currentTimeMillis(), true);
        assertTrue("badge raised", harness.runUntil(8000, () -> tabs.getUnViewedPulsesCount() == 1));

        tabs.getTabAt(0).select();
        // Selecting the feed tab reloads it with the new pulse first and clears the badge.
        assertTrue("feed reloaded", harness.runUntil(5000, () -> fresh.id.equals(firstId(sections))));
        assertEquals(0, tabs.getUnViewedPulsesCount());
    }

    @Test
    public void aPushedPulseOpensFromItsNotificationAndTopsTheFeed() {
        String token = store.pulses.get("p5").token; // a code-only pulse: not in alice's feed
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone: no card holds focus
        // With a user signed in, the notification opens the main screen.
        Intent open = notificationIntent(token);
        assertEquals(SectionsActivity.class.getName(), open.getComponent().getClassName());

        // Launched with the notification's own intent, as a tap on it would do.
        SectionsActivity sections = harness.launch(SectionsActivity.class, open);
        assertEquals("p5", enrolledPulse(harness.waitFor(PulseEnrolActivity.class, 8000)));
        // The pushed pulse, absent from the feed before, is put first.
        assertTrue("put at the top", harness.runUntil(5000, () -> "p5".equals(firstId(sections))));
        harness.front().finish();
        harness.waitFor(SectionsActivity.class, 5000);
        harness.run(300);
        // the first card on screen, below the gap row, without scrolling
        TextView firstCard = feedList(sections).getChildAt(1).findViewById(R.id.title);
        assertEquals("Secret tasting panel", firstCard.getText().toString());

        // A new push token given to the service is saved to preferences.
        OnePulseGcmListenerService service = Robolectric.setupService(OnePulseGcmListenerService.class);
        service.onNewToken("push-token-1");
        assertEquals("push-token-1", PreferencesHelper.restoreInstanceIdToken());
    }

    @Test
    public void aPushWithNoUserOpensTheExplanation() {
        // Clears the user so the service builds its notification for a signed-out app.
        AppHarness.app().setUser(null);
        Intent open = notificationIntent(store.pulses.get("p1").token);
        assertEquals(ExplanationActivity.class.getName(), open.getComponent().getClassName());
        // The notification opens the intro, and no tokens are kept in preferences.
        assertTrue(PreferencesHelper.getTokens().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private SectionsActivity start() {
        // Goes through the splash as a user would, then waits for a non-empty feed; the extra 200
        // ms lets its first layout settle.
        harness.launch(SplashActivity.class, null);
        SectionsActivity sections = harness.waitFor(SectionsActivity.class, 15000);
        assertTrue("feed loaded", harness.runUntil(8000, () -> !feedItems(sections).isEmpty()));
        harness.run(200);
        return sections;
    }

    private static JsonObject pulseJson(String title) {
        // A minimal pulse: a title, an image name and one exclusive question with one answer. The
        // title is pasted in unescaped, so it must hold no quote.
        return JsonParser.parseString("{\"title\": \"" + title + "\", \"image\": \"pulse_coffee.png\","
                + " \"questions\": [{\"text\": \"Tea?\", \"format\": \"Exclusive\", \"answers\": [{\"text\": \"Yes\"}]}]}")
                .getAsJsonObject();
    }

    private static Fragment page(SectionsActivity sections, Class<?> type) {
        // Returns the first fragment of the given type among the activity's fragments and fails
        // the test if there is none.
        for (Fragment f : sections.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static PulsesFeedFragment feedFragment(SectionsActivity sections) {
        return (PulsesFeedFragment) page(sections, PulsesFeedFragment.class);
    }

    private static RecyclerView feedList(SectionsActivity sections) {
        return feedFragment(sections).getView().findViewById(R.id.rv);
    }

    private static List<PulseFeedItem> feedItems(SectionsActivity sections) {
        RecyclerView.Adapter<?> adapter = feedList(sections).getAdapter();
        // An empty list while no adapter is set, so polling before the first load does not throw.
        return adapter == null ? new ArrayList<>() : ((PulsesFeedAdapter) adapter).getAllItems();
    }

    private static List<String> feedIds(SectionsActivity sections) {
        List<String> ids = new ArrayList<>();
        for (PulseFeedItem item : feedItems(sections)) {
            ids.add(item.getPulseId());
        }
        return ids;
    }

    private static String firstId(SectionsActivity sections) {
        List<String> ids = feedIds(sections);
        // Null for an empty feed.
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** Scrolls the feed down, page by page, until it holds all the pulses, each once. */
    private void scrollToTheEnd(SectionsActivity sections, int total) {
        // Each round scrolls to the last item to load the next page and fails if the count does
        // not grow within 5 s. For example, 8 shown, then 16, ends the loop. The set check catches
        // a page added twice.
        RecyclerView list = feedList(sections);
        int shown = feedItems(sections).size();
        while (shown < total) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            final int before = shown;
            assertTrue("next page after " + before, harness.runUntil(5000, () -> feedItems(sections).size() > before));
            shown = feedItems(sections).size();
        }
        List<String> ids = feedIds(sections);
        assertEquals(total, ids.size());
        assertEquals("no pulse twice", total, new HashSet<>(ids).size());
    }

    private static void pullToRefresh(SectionsActivity sections) {
        // The listener is read by reflection from the field mListener, so this relies on that
        // field of SwipeRefreshLayout.
        SwipeRefreshLayout refresh = feedFragment(sections).getView().findViewById(R.id.srPulseFeed);
        // what the widget calls once a pull ends (its end animation needs drawing, which this host does not do)
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    private void clickFeedRow(SectionsActivity sections, String pulseId) {
        RecyclerView list = feedList(sections);
        int position = feedIds(sections).indexOf(pulseId) + 1; // row 0 is the spacer
        // Scrolls the row into view and lets layout run, since findViewHolderForAdapterPosition
        // finds only bound rows. An unknown id gives indexOf -1, so position 0, the spacer.
        list.scrollToPosition(position);
        harness.run(200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String enrolledPulse(PulseEnrolActivity enrol) {
        // The enrol screen's pulse_enrol extra holds the pulse it opened.
        PulseEnrol pulseEnrol = enrol.getIntent().getParcelableExtra("pulse_enrol");
        return pulseEnrol.getPulseFeedItem().getPulseId();
    }

    /** A finger drag on the view from one point to another, in steps, as a user's swipe or pull. */
    private void drag(View view, float x0, float y0, float x1, float y1) {
        // Ten moves 30 ms apart between down and up; each step covers a tenth of the span, and the
        // up comes at 330 ms, 30 ms after the last move.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float x = x0 + (x1 - x0) * i / 10;
            float y = y0 + (y1 - y0) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Hands the push service a message for the pulse and returns what its notification opens. */
    private Intent notificationIntent(String dataToken) {
        // The push is a data bundle with from, data_token and local_message keys. Exactly one
        // notification must be posted, and the intent saved in its PendingIntent is returned.
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("data_token", dataToken);
        bundle.putString("local_message", "A pulse for you");
        OnePulseGcmListenerService service = Robolectric.setupService(OnePulseGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    private static Bitmap qr(String text) throws Exception {
        // Renders the text as a 200 by 200 black-on-white QR image for FrameSource, one pixel per
        // matrix cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
