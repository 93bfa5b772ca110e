/*
 * Tests friends, invites and leaderboards end to end against the harness's backend, reading and
 * changing its store directly to set up data and to check what the app sent. Each test reaches the
 * profile tab through profile() and opens friends through friendsButton(), which first waits for
 * Remote Config's IAF_enabled to match, since that value decides whether YourFriendsActivity or
 * RatingActivity opens. Leaderboard checks find each pager page by its fragment tag, read the row
 * names top to bottom and pick filters from the popup menu.
 */
package com.cyralia.onepulse;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.activity.AddFriendActivity;
import com.cyralia.onepulse.activity.InviteFriendsActivity;
import com.cyralia.onepulse.activity.RatingActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.YourFriendsActivity;
import com.cyralia.onepulse.server.Store;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, invites and leaderboards from the app's start (profile tab). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private AppHarness harness;
    /**
     * The same store the backend serves from, so changes made here show up in the app's next
     * request.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        // Read after the harness exists, since its constructor starts the server.
        store = harness.server.store();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void aFriendRequestFromYourFriendsIsAcceptedFromTheOthersActivityFeed() throws Exception {
        harness.signIn("alice@example.com");
        // The cast matches the class friendsButton waited for when passed true.
        YourFriendsActivity friends = (YourFriendsActivity) friendsButton(profile(harness.launchApp()), true);
        // Waits for carol's row; bob's and the earnings are then read at once from the same loaded
        // list.
        harness.runUntil(5000, () -> text(friends, "carol") != null);
        assertNotNull(text(friends, "bob"));
        assertNotNull(text(friends, "$0.11")); // alice's invite earnings so far, from bob

        // Calls the activity's menu handling for that item without showing a menu.
        shadowOf(friends).clickMenuItem(R.id.add);
        AddFriendActivity add = harness.waitFor(AddFriendActivity.class, 3000);
        ((EditText) add.findViewById(R.id.add_friend_username)).setText("dan");
        // The add screen finishes and the harness resumes the friends list below it, which the
        // next waitFor checks.
        harness.click(add.findViewById(R.id.add_friend_button));
        harness.waitFor(YourFriendsActivity.class, 5000);
        // The backend holds exactly one request, alice's to dan.
        assertEquals(1, store.friendRequests.size());

        // dan starts the app and confirms the request in his activity feed
        harness.signIn("dan@example.com");
        // The harness now holds dan's token and user; his app is launched above alice's screens.
        SectionsActivity dans = harness.launchApp();
        ((TabLayout) dans.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // findViewById stays null until the feed has bound the request's row.
        harness.runUntil(5000, () -> dans.findViewById(R.id.confirmBtn) != null);
        harness.click(dans.findViewById(R.id.confirmBtn));
        Store.User alice = store.userByEmail("alice@example.com");
        Store.User dan = store.userByEmail("dan@example.com");
        // Accepting must add each to the other's friends in the store.
        assertTrue(harness.runUntil(5000, () -> alice.friends.contains(dan.id) && dan.friends.contains(alice.id)));
    }

    @Test
    public void leaderboardsRankFriendsAndEveryoneByTheChosenWindowAndChangeWhenOneEarns() throws Exception {
        harness.signIn("alice@example.com");
        SectionsActivity sections = profile(harness.launchApp());
        harness.click(sections.findViewById(R.id.leaderboardsBtn));
        RatingActivity rating = harness.waitFor(RatingActivity.class, 3000);
        // Waits until the friends board shows three rows.
        harness.runUntil(5000, () -> names(rating, 0).size() == 3);
        // friends, earnings over the last day: only alice earned today
        assertEquals("alice", names(rating, 0).get(0));

        choose(rating, 0, R.id.week_xp);
        // This wait is not asserted; the assertEquals after it prints the actual order when it
        // fails.
        harness.runUntil(5000, () -> names(rating, 0).equals(Arrays.asList("carol", "alice", "bob")));
        assertEquals(Arrays.asList("carol", "alice", "bob"), names(rating, 0));

        // bob answers a pulse: the backend credits him, and the same window now puts him first
        store.credit(store.userByEmail("bob@example.com"), 250, 1.5, "pulse");
        choose(rating, 0, R.id.week_xp);
        assertTrue(harness.runUntil(5000, () -> names(rating, 0).equals(Arrays.asList("bob", "carol", "alice"))));

        // the global board holds everyone, dan and erin too
        ((TabLayout) rating.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The global board lists all five users once loaded.
        harness.runUntil(5000, () -> names(rating, 1).size() == 5);
        choose(rating, 1, R.id.allTime);
        assertTrue(harness.runUntil(5000, () -> names(rating, 1).equals(Arrays.asList("carol", "alice", "bob", "dan", "erin"))));
    }

    @Test
    public void theInviteScreenSharesTheCode() throws Exception {
        harness.signIn("alice@example.com");
        YourFriendsActivity friends = (YourFriendsActivity) friendsButton(profile(harness.launchApp()), true);
        // The invite entry appears only after the list has loaded.
        harness.runUntil(5000, () -> friends.findViewById(R.id.itemContainer) != null);
        harness.click(friends.findViewById(R.id.itemContainer));
        InviteFriendsActivity invite = harness.waitFor(InviteFriendsActivity.class, 3000);
        harness.run(300);
        // Tapping the code starts an intent without a component, so the harness records it in
        // outside instead of starting it.
        harness.click(text(invite, "ALICE1"));
        // The newest outside intent is a chooser wrapping the SEND intent in EXTRA_INTENT.
        Intent chooser = harness.outside.get(harness.outside.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the failure message, so a mismatch shows what was sent.
        assertTrue(shared, shared.contains("/invite/ALICE1"));
    }

    @Test
    public void aFriendWhoRegistersWithTheCodeIsListedWithWhatAliceWasPaidAndTheTotalsAddUp() throws Exception {
        harness.signIn("alice@example.com");
        SectionsActivity sections = harness.launchApp();
        Store.User alice = store.userByEmail("alice@example.com");
        // Read from the live store object, so the later check measures only what this registration
        // adds.
        double before = alice.cashBalance;
        // a friend registers with the shared code on her own phone: both are credited, alice with the
        // inviter reward and her share of fay's
        HttpURLConnection register = (HttpURLConnection) new URL(harness.server.url() + "/user/register").openConnection();
        register.setDoOutput(true);
        register.getOutputStream().write("username=fay&email=fay%40example.com&password=faypass77&invite_code=ALICE1"
                .getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request.
        assertEquals(200, register.getResponseCode());
        assertEquals(0.5, store.userByEmail("fay@example.com").cashBalance, 0.001);
        // Worked numbers: fay gets 0.5, and alice gains 0.55 on top of her earlier balance.
        assertEquals(before + 0.55, alice.cashBalance, 0.001);

        // back on the profile, the app has alice again: both totals are bob's $0.11 and fay's $0.55
        profile(sections);
        // 0.66 is the earlier 0.11 plus the new 0.55, once the app has fetched alice again.
        harness.runUntil(5000, () -> "0.66".equals(AppHarness.app().getCurrentUser().getRewardedFromInvites()));
        YourFriendsActivity friends = (YourFriendsActivity) friendsButton(sections, true);
        assertNotNull(text(friends, "$0.66"));
        harness.click(friends.findViewById(R.id.itemContainer));
        InviteFriendsActivity invite = harness.waitFor(InviteFriendsActivity.class, 3000);
        RecyclerView list = invite.findViewById(R.id.recyclerView);
        // The adapter must hold all five items before the list is read.
        harness.runUntil(5000, () -> list.getAdapter().getItemCount() == 5);
        assertNotNull(text(invite, "$0.66"));
        // findText walks only views the RecyclerView has laid out, so the list is scrolled to its
        // last item before the lower rows are sought.
        list.scrollToPosition(4);
        assertTrue(harness.runUntil(3000, () -> text(invite, "$0.11") != null && text(invite, "fay") != null
                && text(invite, "$0.55") != null));
    }

    @Test
    public void withInviteFriendsSwitchedOffTheFriendsButtonOpensTheFriendsListAndLeaderboard() throws Exception {
        // Changed before sign-in and launch, so the config the app fetches has invite friends off.
        store.config.addProperty("IAF_enabled", false);
        harness.signIn("alice@example.com");
        RatingActivity rating = (RatingActivity) friendsButton(profile(harness.launchApp()), false);
        assertTrue(harness.runUntil(5000, () -> text(rating, "bob") != null && text(rating, "carol") != null));
        // The filter button marks the leaderboard screen rather than the friends list.
        assertNotNull(rating.findViewById(R.id.filterBtn));
    }

    // ------------------------------------------------------------------ helpers

    private SectionsActivity profile(SectionsActivity sections) {
        ((TabLayout) sections.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Gives the tab switch time to show the profile page.
        harness.run(300);
        return sections;
    }

    /** Taps the profile's friends button once Remote Config has the served value. */
    private Activity friendsButton(SectionsActivity sections, boolean inviteFriends) {
        // The wait's result is ignored; if the value never matches, the tap still happens and
        // waitFor fails on the wrong activity.
        harness.runUntil(5000, () -> FirebaseRemoteConfig.getInstance().getBoolean("IAF_enabled") == inviteFriends);
        harness.click(sections.findViewById(R.id.friendsBtn));
        Class<? extends Activity> next = inviteFriends ? YourFriendsActivity.class : RatingActivity.class;
        return harness.waitFor(next, 3000);
    }

    /** Picks a filter of the leaderboard on the given page from its popup menu. */
    private void choose(RatingActivity rating, int page, int itemId) {
        harness.click(page(rating, page).findViewById(R.id.filterBtn));
        // The filter button opens a popup, which the shadow application records as its latest.
        PopupWindow popup = shadowOf(AppHarness.app()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // A tap on row i, passed no row view.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                harness.run(100);
                return;
            }
        }
        // Reached when no row's item carries that id.
        throw new AssertionError("no such filter");
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the pager's page (FragmentPagerAdapter tags its fragments by pager id and position). */
    private static View page(RatingActivity rating, int page) {
        // For page 1 the tag is "android:switcher:" + pager id + ":1"; findFragmentByTag returns
        // null if that page was never created.
        return rating.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
    }

    /** The names in the leaderboard's rows, top to bottom. */
    private static List<String> names(RatingActivity rating, int page) {
        List<String> names = new ArrayList<>();
        RecyclerView list = page(rating, page).findViewById(R.id.recyclerView);
        // Only rows currently laid out are children, so the list holds just the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.userName);
            // Rows without a userName view add nothing.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static TextView text(Activity a, String text) {
        // Matches only TextViews that are shown.
        return AppHarness.findText(a.getWindow().getDecorView(), text);
    }
}
