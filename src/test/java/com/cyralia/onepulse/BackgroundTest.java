/*
 * Exercises the app's background work under Robolectric, each test on a fresh AppHarness that is
 * stopped afterwards. Tests drive the screens through the harness's back stack and looper steps,
 * then read what analytics and crash reporting wrote to ShadowLog under their tags, matched by
 * has() on a message prefix plus required parts. Two tests first write a profile row into the old
 * app's database so the splash has a session key to migrate. The last one hands a push straight to
 * the messaging service and follows the notification it posts.
 */
package com.cyralia.onepulse;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.LoginActivity;
import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.activity.TestNotificationActivity;
import com.cyralia.onepulse.instance_id.OnePulseGcmListenerService;
import com.cyralia.onepulse.migration.DatabaseHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background parts: analytics, crash reporting, the old app's data and the test push. The SDK stand-ins log what
 * they get; the tests read those logs.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * A new harness for each test, so each runs against its own backend and saved base URL.
     */
    private AppHarness harness;

    @Before
    public void setUp() {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test finds none of this one's activities,
        // server or bus registration.
        harness.stop();
    }

    @Test
    public void launchSignInAndAnAnsweredPulseReachTheAnalytics() {
        harness.launch(SplashActivity.class, null);
        // A direct tap with no looper time; the following waitFor runs the looper, and with it the
        // harness starts the LoginActivity the tap asked for.
        harness.waitFor(ExplanationActivity.class, 15000).findViewById(R.id.btn_login).performClick();
        LoginActivity login = harness.waitFor(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_email_edit)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("password123");
        login.findViewById(R.id.login_login_button).performClick();
        SectionsActivity sections = harness.waitFor(SectionsActivity.class, 15000);
        // Waits for identify first; the next four asserts read the log without waiting, so those
        // events must already be logged by the time identify is.
        assertTrue(harness.runUntil(5000, () -> has("Segment", "identify u1 ")));
        assertTrue(has("Segment", "track APP_LAUNCH_NEW ", "device_type=Android", "tracking_id="));
        assertTrue(has("AppEventsLogger", "logEvent APP_LAUNCH_NEW Bundle[{device_type=Android}]"));
        assertTrue(has("Segment", "alias u1"));
        assertTrue(has("Segment", "identify u1 ", "name=alice", "email=alice@example.com"));

        RecyclerView feed = sections.findViewById(R.id.rv);
        // the third pulse: the user scrolls down until it shows
        assertTrue(harness.runUntil(10000, () -> {
            feed.scrollBy(0, 200);
            return AppHarness.find(feed, "Weekend plans") != null;
        }));
        harness.run(1000);
        // The local click climbs to a view with listeners, not to a clickable one as
        // AppHarness.click does.
        click(AppHarness.find(feed, "Weekend plans"));
        PulseEnrolActivity pulse = harness.waitFor(PulseEnrolActivity.class, 10000);
        // Two answers, each tapped and followed by Next, finish the pulse.
        answer(pulse, "Staying in");
        answer(pulse, "Cooking");
        // Waited for because the completion is logged only after the app has sent the answers and
        // handled the reply over later looper steps.
        assertTrue(harness.runUntil(10000, () -> has("Segment", "track PULSE_COMPLETED ",
                "pulse_title=Weekend plans", "pulse_id=p3", "paid_pulse=free", "user_id=u1", "display_name=alice", "tracking_id=")));
        assertTrue(has("FirebaseAnalytics", "logEvent PULSE_COMPLETED_FREE ", "pulse_title=Weekend plans", "pulse_id=p3"));
    }

    @Test
    public void aCrashIsRecordedWithTheScreensCrashEvent() throws Exception {
        harness.launch(SplashActivity.class, null);
        // Thrown on its own thread and joined, so the exception goes to that thread's
        // uncaught-exception handling instead of failing the test thread.
        RuntimeException crash = new RuntimeException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();

        assertTrue(harness.runUntil(5000, () -> has("Segment", "track APP_LAUNCH_CRASH ", "device_type=Android")));
        // Compares by identity: the recorded throwable must be the very object thrown.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.throwable == crash));
    }

    @Test
    public void anOldAppUserIsSignedInAtLaunch() throws Exception {
        // The row is written before launch, so the splash finds it on its first start.
        oldAppDatabase("old-app-key-dan");
        harness.server.store().userByEmail("dan@example.com").termsVersion = 2; // no terms dialog over the main screen
        harness.launch(SplashActivity.class, null);
        harness.waitFor(SectionsActivity.class, 20000);
        // u4 is the store's id for the migrated user; the old database file must be gone once the
        // migration has signed in.
        assertEquals("u4", AppHarness.app().getCurrentUser().getId());
        assertFalse(AppHarness.app().getDatabasePath("onepulse.db").exists());
    }

    @Test
    public void anUnknownOldAppKeyLeadsToTheIntro() throws Exception {
        // A key the store does not know: no user is set and the intro shows.
        oldAppDatabase("no-such-key");
        harness.launch(SplashActivity.class, null);
        harness.waitFor(ExplanationActivity.class, 15000);
        assertNull(AppHarness.app().getCurrentUser());
    }

    @Test
    public void aTestPushOpensTheTestScreenWhoseAgreeOpensTheMainScreen() throws Exception {
        harness.signIn("alice@example.com");
        harness.launch(SplashActivity.class, null);
        SectionsActivity main = harness.waitFor(SectionsActivity.class, 20000);

        // The bundle becomes the RemoteMessage's data; the service is built by Robolectric and
        // called directly, with no real delivery.
        Bundle push = new Bundle();
        push.putString("from", "test-sender");
        push.putString("test", "true");
        OnePulseGcmListenerService service = Robolectric.setupService(OnePulseGcmListenerService.class);
        service.onMessageReceived(new RemoteMessage(push));

        NotificationManager nm = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification, so the push is not posted twice.
        assertEquals(1, shown.size());
        assertEquals("Test Notification!", shadowOf(shown.get(0)).getContentText().toString());
        // Sending the content intent records an activity start that the harness picks up in its
        // next step.
        shown.get(0).contentIntent.send();
        harness.waitFor(TestNotificationActivity.class, 5000).findViewById(R.id.btn_agree).performClick();
        // Agree must open a fresh main screen, not bring back the one from before the push.
        assertTrue(harness.waitFor(SectionsActivity.class, 10000) != main);
    }

    /** Writes the old app's database as the old app left it: one profile row with its session key. */
    private static void oldAppDatabase(String lskey) {
        // The old app's helper creates its database; the connection is closed so the app can open
        // the file itself at launch.
        SQLiteDatabase db = new DatabaseHelper(AppHarness.app()).getWritableDatabase();
        ContentValues profile = new ContentValues();
        profile.put("lskey", lskey);
        profile.put("uuid", "old-uuid-1");
        profile.put("user_type", "nonguest");
        profile.put("username", "dan");
        profile.put("email", "dan@example.com");
        db.insert("profile", null, profile);
        db.close();
    }

    /** Taps the answer on the pulse's card in front and presses Next. */
    private void answer(PulseEnrolActivity pulse, String text) {
        // Looked up once and reused; the later checks read this same view.
        View next = pulse.findViewById(R.id.pulse_bottom_next);
        // The answer text is the failure message, so a failed wait names the missing answer.
        assertTrue(text, harness.runUntil(5000, () -> AppHarness.find(pulse.getWindow().getDecorView(), text) != null));
        harness.run(1000);
        click(AppHarness.find(pulse.getWindow().getDecorView(), text));
        // Next is only pressed once it shows, which follows the tap on an answer.
        assertTrue(harness.runUntil(3000, () -> next.getVisibility() == View.VISIBLE));
        harness.run(1000);
        next.performClick();
    }

    /** Clicks the nearest view at or above v that takes clicks, as a finger on v would. */
    private void click(View v) {
        // Climbs by listeners rather than by the clickable flag.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        harness.run(100);
    }

    /** Whether the stand-in logged, under that tag, a message that starts so and holds every part. */
    private static boolean has(String tag, String start, String... parts) {
        // Iterates a copy, so lines logged while it scans cannot disturb the loop.
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(tag))) {
            // For example has("Segment", "track PULSE_COMPLETED ", "pulse_id=p3") needs a line
            // starting with that prefix and holding "pulse_id=p3" anywhere; with no parts allMatch
            // is true, so only the prefix counts.
            if (item.msg.startsWith(start) && Arrays.stream(parts).allMatch(item.msg::contains)) {
                return true;
            }
        }
        return false;
    }
}
