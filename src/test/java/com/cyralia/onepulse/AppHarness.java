package com.cyralia.onepulse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.os.Looper;

import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.server.BackendServer;
import com.cyralia.onepulse.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a device would: starts the backend stand-in on a free port, points
 * the app's saved base URL at it, launches activities on a back stack (the one below pauses, and stops
 * unless the new one is a dialog; it resumes when the one above finishes, handing back its result), and lets the main looper run as
 * time passes.
 */
public class AppHarness {

    public final BackendServer server;
    /** Intents the app sent to outside apps (browser, share sheet, camera), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean paused;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    public AppHarness() {
        server = BackendServer.start(0);
        PreferencesHelper.saveBaseUrl(server.url());
        enableClicks();
        // a device's package has a signing certificate; the splash logs its hash
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures
                = new Signature[] {new Signature(new byte[] {1, 2, 3})};
    }

    /**
     * ButterKnife ignores a click until the main looper has run the one before (a static flag); a test
     * that ended right after a click would leave it set for the next test (the looper is reset between them).
     */
    private static void enableClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stores the backend's user with that e-mail as the signed-in user, as a past sign-in would have, and
     * hands it to the app as its start restores it.
     */
    public void signIn(String email) throws Exception {
        Store.User user = server.store().userByEmail(email);
        PreferencesHelper.saveAccessToken(server.store().login(user));
        app().setUser(UserFactory.create(server.store().userResponse(user).toString()));
    }

    /** Starts the app from its launcher screen and waits for the main screen. */
    public com.cyralia.onepulse.activity.SectionsActivity launchApp() {
        launch(com.cyralia.onepulse.activity.SplashActivity.class, null);
        return waitFor(com.cyralia.onepulse.activity.SectionsActivity.class, 10000);
    }

    public static OnePulseApp app() {
        return (OnePulseApp) RuntimeEnvironment.getApplication();
    }

    /** Starts an activity the way the system would, above the one at the front. */
    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return launch(activityClass, intent, null, -1);
    }

    private <T extends Activity> T launch(Class<T> activityClass, Intent intent, Activity caller, int requestCode) {
        Activity below = front();
        if (below != null && !entryOf(below).paused) {
            entryOf(below).controller.pause();
            entryOf(below).paused = true;
        }
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(activityClass) : Robolectric.buildActivity(activityClass, intent);
        Entry entry = new Entry(controller, caller, requestCode);
        stack.add(entry);
        controller.setup();
        // as on a device, the ones below stop unless the new one is a dialog or translucent
        if (!floats(controller.get())) {
            for (Entry e : stack) {
                if (e != entry && !e.stopped && !e.controller.get().isDestroyed()) {
                    e.controller.stop();
                    e.stopped = true;
                }
            }
        }
        return controller.get();
    }

    private static boolean floats(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean floats = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return floats;
    }

    /** The activity at the front: the newest one that is still alive. */
    public Activity front() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Lets time pass in steps of real and looper time, starting activities as they are asked for. */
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
        runUntil(millis, () -> activityClass.isInstance(front()));
        Activity a = front();
        if (!activityClass.isInstance(a)) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + " at the front, found "
                    + (a == null ? "none" : a.getClass().getSimpleName()));
        }
        return (T) a;
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowActivity.IntentForResult next;
        // the started-activity list is the instrumentation's: any of our activities reads it
        while (!stack.isEmpty()
                && (next = shadowOf(stack.get(stack.size() - 1).controller.get()).getNextStartedActivityForResult()) != null) {
            startFromIntent(next.intent, next.requestCode);
        }
        finishFinished();
    }

    /** Takes finished activities off the stack, hands back their results and resumes the one below. */
    private void finishFinished() {
        boolean removed = false;
        for (Entry e : new ArrayList<>(stack)) {
            Activity a = e.controller.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                end(e);
                if (e.caller != null && e.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(a);
                    shadowOf(e.caller).receiveResult(a.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.remove(e);
                removed = true;
            }
        }
        Activity front = front();
        if (removed && front != null && entryOf(front).paused) {
            // the front and, below dialogs, the ones seen through them start again
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.stopped) {
                    e.controller.restart(); // restarts and starts
                    e.stopped = false;
                }
                if (!floats(e.controller.get())) {
                    break;
                }
            }
            entryOf(front).controller.resume();
            entryOf(front).paused = false;
        }
    }

    private static void end(Entry e) {
        if (!e.paused) {
            e.controller.pause();
        }
        if (!e.stopped) {
            e.controller.stop();
        }
        e.controller.destroy();
    }

    private Entry entryOf(Activity a) {
        for (Entry e : stack) {
            if (e.controller.get() == a) {
                return e;
            }
        }
        throw new IllegalStateException("not on the stack: " + a);
    }

    @SuppressWarnings("unchecked")
    private void startFromIntent(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            outside.add(intent);
            return; // an outside app (browser, share sheet, camera): nothing of ours to start
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity caller = stack.get(stack.size() - 1).controller.get();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Entry e : stack) {
                    e.controller.get().finish(); // a new task replaces the old one's activities
                }
                finishFinished();
            }
            launch(cls, intent, caller, requestCode);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The TextView under root with exactly that text, shown or not, or null. */
    public static android.view.View find(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown TextView under root with exactly that text, or null. */
    public static android.widget.TextView findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())
                && root.isShown()) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view (or the nearest clickable view around it) and lets the looper run a little. */
    public void click(android.view.View view) {
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        run(100);
    }

    /** The soft keyboard opens over the activity's window: its visible frame (the display's, under Robolectric) shrinks. */
    public void openKeyboard(Activity activity, int heightPx) {
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point full = new android.graphics.Point();
        display.getRealSize(full);
        shadowOf(display).setHeight(full.y - heightPx);
        activity.getWindow().getDecorView().requestLayout();
        run(200);
    }

    /** Ends the app as its process would: destroys the activities left (their EventBus and realtime hold-ups end) and the server. */
    public void stop() {
        try {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (!e.controller.get().isDestroyed()) {
                    end(e);
                }
            }
            stack.clear();
            app().disconnectAbly();
        } finally {
            server.stop();
            // the bus outlives the test's application, which subscribes to it
            if (EventBus.getDefault().isRegistered(app())) {
                EventBus.getDefault().unregister(app());
            }
        }
    }
}
