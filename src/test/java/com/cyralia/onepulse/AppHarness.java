package com.cyralia.onepulse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a device would: starts the backend stand-in on a free port, points
 * the app's saved base URL at it, launches activities, lets the main looper run as time passes, and
 * starts each activity that the app asks for.
 */
public class AppHarness {

    public final BackendServer server;
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public AppHarness() {
        server = BackendServer.start(0);
        PreferencesHelper.saveBaseUrl(server.url());
        // a device's package has a signing certificate; the splash logs its hash
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures
                = new Signature[] {new Signature(new byte[] {1, 2, 3})};
    }

    public static OnePulseApp app() {
        return (OnePulseApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity (or any other) the way the system would. */
    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(activityClass) : Robolectric.buildActivity(activityClass, intent);
        started.add(controller);
        controller.setup();
        return controller.get();
    }

    /** The activity most recently brought to the front that is still alive. */
    public Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Lets time pass in steps of 50 ms of real and looper time, starting activities as they are asked for. */
    public void run(long millis) {
        runUntil(millis, () -> false);
    }

    /** As run, but stops as soon as the condition holds; returns whether it did. */
    public boolean runUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /** Waits until an activity of that class is at the front and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> activityClass, long millis) {
        runUntil(millis, () -> front() != null && activityClass.isInstance(front()));
        Activity a = front();
        if (!activityClass.isInstance(a)) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + " at the front, found "
                    + (a == null ? "none" : a.getClass().getSimpleName()));
        }
        return (T) a;
    }

    private void step() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        ShadowApplication shadowApp = shadowOf(app());
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            startFromIntent(next);
        }
    }

    @SuppressWarnings("unchecked")
    private void startFromIntent(Intent intent) {
        if (intent.getComponent() == null) {
            return; // an outside app (browser, share sheet, camera): nothing of ours to start
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public void stop() {
        server.stop();
    }
}
