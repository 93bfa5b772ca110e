/*
 * Drives the groups feature end to end under Robolectric, from a fresh AppHarness with one user
 * signed in, by clicking the real views while the harness's in-process backend answers. Screens
 * are reached through the top child of the fragment container and matched by their visible text.
 * Each wait polls harness.runUntil until a condition on the UI or on the backend store holds.
 * Assertions check both sides: the user's groups set in the store, and what the views show, such
 * as titles, button labels, dialogs and the tab badge.
 */
package com.cyralia.onepulse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.activity.BarcodeCaptureActivity;
import com.cyralia.onepulse.activity.GroupsActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.server.Store;
import com.cyralia.onepulse.view.IconTabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import devicecamera.FrameSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Groups from the app's start: the groups tab's stack, join and leave, private codes, the code bar, My groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Built fresh for each test in setUp and stopped in tearDown, so no backend state or activity
     * carries over from one test to the next.
     */
    private AppHarness harness;
    /**
     * The backend store's record of the signed-in user; tests read its groups set to see whether a
     * join or leave reached the server.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        harness.signIn("alice@example.com");
        // Looked up after sign-in so assertions can check the server side directly instead of
        // relying only on what the screen shows.
        alice = harness.server.store().userByEmail("alice@example.com");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the harness is shut down even
        // when an assertion throws.
        harness.stop();
    }

    @Test
    public void opensACategoryAndAGroupJoinsAndLeavesItAndBackWalksTheStack() {
        SectionsActivity sections = groupsTab();
        // the Sport row's "view all" opens its grid
        click(rowButton(top(sections), "Sport"));
        // The category grid loads asynchronously; waiting for a known group name means its fetch
        // has come back before the title is checked.
        harness.runUntil(5000, () -> text(top(sections), "Runners club") != null);
        assertEquals("Sport", title(sections));
        click(text(top(sections), "Runners club"));
        // Waiting on the action bar title confirms the group's detail page is now on top of the
        // fragment stack.
        harness.runUntil(5000, () -> "Runners club".equals(title(sections)));
        TextView action = top(sections).findViewById(R.id.actionBtn);
        // The user is not a member yet, so the detail page offers a join.
        assertEquals("Join group", action.getText().toString());

        click(action);
        // Both conditions must hold in the same poll: the store records membership in g2, and the
        // same button already reads Leave group.
        assertTrue(harness.runUntil(5000, () -> alice.groups.contains("g2") && "Leave group".equals(action.getText().toString())));
        // the profile shows the new count once it has the user again
        tabs(sections).getTabAt(3).select();
        // Tab 3 is the profile; 2 is the user's one earlier membership plus g2, shown only once
        // the profile has fetched the user again.
        assertTrue(harness.runUntil(5000, () -> "2".equals(((TextView) sections.findViewById(R.id.groupsCount)).getText().toString())));
        // Back to the groups tab at index 2, with a short run so the detail page is on screen
        // again before its button is used.
        tabs(sections).getTabAt(2).select();
        harness.run(300);

        // The same button now leaves the group, and the store and the label must both switch back.
        click(action);
        assertTrue(harness.runUntil(5000, () -> !alice.groups.contains("g2") && "Join group".equals(action.getText().toString())));
        // Back pops one fragment at a time: first to the Sport grid, then to the category list
        // titled Groups.
        sections.onBackPressed();
        harness.runUntil(3000, () -> "Sport".equals(title(sections)));
        assertEquals("Sport", title(sections));
        sections.onBackPressed();
        harness.runUntil(3000, () -> "Groups".equals(title(sections)));
        // The category list at the bottom of the stack still has its rows after the two pops.
        assertNotNull(rowButton(top(sections), "Sport"));
    }

    @Test
    public void aCategoryGoneFromTheBackendKeepsItsGridAndTitle() {
        SectionsActivity sections = groupsTab();
        click(rowButton(top(sections), "Sport"));
        harness.runUntil(5000, () -> text(top(sections), "Runners club") != null);
        click(text(top(sections), "Runners club"));
        harness.runUntil(5000, () -> "Runners club".equals(title(sections)));
        // Removing Sport from the store after its grid is open means the next backend reply
        // carries a category list without it.
        harness.server.store().categories.removeIf(c -> "Sport".equals(c.get("name").getAsString()));

        // the join's reply no longer holds Sport; the grid below keeps it
        click(top(sections).findViewById(R.id.actionBtn));
        assertTrue(harness.runUntil(5000, () -> alice.groups.contains("g2")));
        // Extra time lets any refresh that the join's reply starts finish before going back.
        harness.run(500);
        sections.onBackPressed();
        assertTrue(harness.runUntil(3000, () -> "Sport".equals(title(sections))));
        // The grid under the detail page still shows Runners club on exactly one card, and its
        // title stayed Sport.
        assertEquals(1, cards(top(sections), "Runners club"));
    }

    @Test
    public void aPrivateGroupJoinsByItsCodeAndAWrongCodeShowsTheBackendsError() {
        SectionsActivity sections = groupsTab();
        RecyclerView list = top(sections).findViewById(R.id.recyclerView);
        // Tech is near the end of the category list, so the list scrolls to its last item to get
        // that row bound to a view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        harness.runUntil(3000, () -> rowButton(top(sections), "Tech") != null);
        click(rowButton(top(sections), "Tech"));
        harness.runUntil(5000, () -> text(top(sections), "Beta testers") != null);
        click(text(top(sections), "Beta testers"));
        harness.runUntil(5000, () -> "Beta testers".equals(title(sections)));
        View detail = top(sections);
        // A private group shows the code entry area and hides the join button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.privateGroupExtra).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.actionBtn).getVisibility());

        // The code is typed into the dialog and its positive button is pressed.
        enterCode(detail, "WRONG-1");
        // The message comes from the backend's error reply and is shown in a dialog.
        assertTrue(harness.runUntil(5000, () -> dialogShows("There is no group with the code WRONG-1.")));
        assertFalse(alice.groups.contains("g5"));
        // Closed before the second attempt, which opens a new code dialog.
        ShadowDialog.getLatestDialog().dismiss();

        enterCode(detail, "BETA-2026");
        // A correct code makes the store record g5 and brings back the regular action button.
        assertTrue(harness.runUntil(5000, () -> alice.groups.contains("g5")
                && detail.findViewById(R.id.actionBtn).getVisibility() == View.VISIBLE));
        // The code entry area is hidden again and the button now offers to leave.
        assertEquals(View.GONE, detail.findViewById(R.id.privateGroupExtra).getVisibility());
        assertEquals("Leave group", ((TextView) detail.findViewById(R.id.actionBtn)).getText().toString());
    }

    @Test
    public void aGroupCodeInTheCodeBarOrFromTheScannerJoinsAndRaisesTheActivityBadge() throws Exception {
        SectionsActivity sections = groupsTab();
        IconTabLayout tabs = tabs(sections);
        // Zeroing the badge first means any positive count afterwards comes from this join.
        tabs.setUnViewedActivitiesCount(0);
        // The code button opens the input field of the code bar.
        click(sections.findViewById(R.id.codeBtn));
        EditText input = sections.findViewById(R.id.codeInputEditText);
        input.setText("RUN");
        // The keyboard's done action submits the code; RUN joins group g2.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(harness.runUntil(5000, () -> alice.groups.contains("g2") && tabs.getUnViewedActivitiesCount() > 0));
        // A joined alert follows the join; it is dismissed so later dialog checks do not see it.
        assertTrue(harness.runUntil(3000, () -> dialogShows(sections.getString(R.string.group_joined_alert_msg))));
        ShadowDialog.getLatestDialog().dismiss();

        // the private group's scan button: the camera reads the code
        click(rowButton(top(sections), "Sport"));
        harness.runUntil(5000, () -> text(top(sections), "Runners club") != null);
        sections.onBackPressed();
        harness.run(300);
        // Scrolls to the last category so the Tech row gets bound.
        RecyclerView list = top(sections).findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        harness.runUntil(3000, () -> rowButton(top(sections), "Tech") != null);
        click(rowButton(top(sections), "Tech"));
        harness.runUntil(5000, () -> text(top(sections), "Beta testers") != null);
        click(text(top(sections), "Beta testers"));
        harness.runUntil(5000, () -> "Beta testers".equals(title(sections)));
        // The private group's scan button opens the barcode capture screen.
        click(top(sections).findViewById(R.id.scanCodeBtn));
        harness.waitFor(BarcodeCaptureActivity.class, 3000);
        // Puts a QR image of the private group's code into FrameSource, then waits for the main
        // screen to come back to the front.
        FrameSource.put(qrCode("BETA-2026"));
        harness.waitFor(SectionsActivity.class, 5000);
        // the badge goes up and the activity page opens, which shows the join (and clears the badge)
        assertTrue(harness.runUntil(5000, () -> alice.groups.contains("g5") && tabs.getCurrentPosition() == 1));
    }

    /**
     * Renders text as a 200 by 200 black-on-white QR image for FrameSource.
     */
    private static Bitmap qrCode(String text) throws Exception {
        // QRCodeWriter scales its modules and quiet zone to the requested size, so each pixel of
        // the image reads one matrix cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // A set cell is a dark module; cells in the quiet zone, such as the corner at x 0
                // and y 0, come out white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void myGroupsFromTheProfileShowsEachGroupOnceAndLeavingOneRemovesItsCard() {
        SectionsActivity sections = harness.launchApp();
        // Tab 3 is the profile, whose groups button opens My groups.
        tabs(sections).getTabAt(3).select();
        harness.run(500);
        click(sections.findViewById(R.id.groupsBtn));
        // My groups is its own activity, GroupsActivity, with its own fragment container that top
        // reads.
        GroupsActivity groups = harness.waitFor(GroupsActivity.class, 5000);
        harness.runUntil(5000, () -> text(top(groups), "Football fans") != null);
        // a featured group, listed in its category too
        assertEquals(1, cards(top(groups), "Football fans"));
        // Runners club is a group the user has not joined, so My groups has no card for it.
        assertEquals(null, text(top(groups), "Runners club"));
        click(text(top(groups), "Football fans"));
        // The detail page is on top once an action button can be found in it.
        harness.runUntil(5000, () -> top(groups).findViewById(R.id.actionBtn) != null);
        assertEquals("Football fans", title(groups));

        // The user is a member of this group, so the action leaves g1.
        click(top(groups).findViewById(R.id.actionBtn));
        assertTrue(harness.runUntil(5000, () -> !alice.groups.contains("g1")));
        groups.onBackPressed();
        // Waits until the list is on top again, which has no action button.
        harness.runUntil(3000, () -> top(groups).findViewById(R.id.actionBtn) == null);
        assertEquals("Groups", title(groups));
        // The list no longer has a card for the group just left.
        assertEquals(0, cards(top(groups), "Football fans"));
        groups.onBackPressed();
        // A second back finishes GroupsActivity and returns to the main screen.
        harness.waitFor(SectionsActivity.class, 3000);
    }

    @Test
    public void backLeavesMyGroupsWhenTheGroupsCouldNotBeFetched() {
        SectionsActivity sections = harness.launchApp();
        tabs(sections).getTabAt(3).select();
        harness.run(500);
        // With the server stopped, the fetch of My groups fails.
        harness.server.stop();
        TempStorage.setGroupsData(null); // the groups tab's copy, which My groups would show without fetching
        click(sections.findViewById(R.id.groupsBtn));
        GroupsActivity groups = harness.waitFor(GroupsActivity.class, 5000);
        // Time for the failed fetch to come back and be handled before back is pressed.
        harness.run(1000);
        groups.onBackPressed();
        // With nothing loaded, a single back must finish the activity rather than stay on an empty
        // screen.
        assertTrue(groups.isFinishing());
    }

    @Test
    public void withGroupsTurnedOffTheProfileTabHasNoCodeButton() {
        // The groups flag in the seed's features is set to 0 before launch, so the app starts with
        // groups turned off.
        harness.server.store().seed.getAsJsonObject("features").addProperty("groups", 0);
        SectionsActivity sections = harness.launchApp();
        // The groups tab is left out, leaving three tabs.
        assertEquals(3, tabs(sections).getTabCount());
        // With groups gone, index 2 is the profile tab.
        tabs(sections).getTabAt(2).select();
        harness.run(500);
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        assertEquals(View.INVISIBLE, sections.findViewById(R.id.codeBtn).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private SectionsActivity groupsTab() {
        // Waits until the category list has bound the Sport row, so callers can click it at once.
        SectionsActivity sections = harness.launchApp();
        tabs(sections).getTabAt(2).select();
        harness.runUntil(5000, () -> rowButton(top(sections), "Sport") != null);
        return sections;
    }

    /**
     * The short run lets the code dialog show before ShadowDialog hands back the latest dialog,
     * which is cast to an androidx AlertDialog to reach its positive button.
     */
    private void enterCode(View detail, String code) {
        click(detail.findViewById(R.id.enterCodeBtn));
        harness.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * False when no dialog exists or the latest one is closed; the text is searched for anywhere
     * in the dialog's window.
     */
    private static boolean dialogShows(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && text(d.getWindow().getDecorView(), message) != null;
    }

    private static IconTabLayout tabs(Activity a) {
        return a.findViewById(R.id.tabLayout);
    }

    private static String title(Activity a) {
        // Null when the action bar has no title set.
        CharSequence t = ((AppCompatActivity) a).getSupportActionBar().getTitle();
        return t == null ? null : t.toString();
    }

    /** The screen on top of the fragment stack (fragments are added one above the other). */
    private static View top(Activity a) {
        // An empty container is returned itself, so lookups in it simply find nothing.
        ViewGroup container = a.findViewById(R.id.fragmentContainer);
        return container.getChildCount() == 0 ? container : container.getChildAt(container.getChildCount() - 1);
    }

    /** The "view all" button of the list row titled so. */
    private static View rowButton(View root, String rowTitle) {
        // Climbs from the title text through its parents until one holds a view-all button, then
        // returns that button; null when the title is not on screen or no parent up the chain
        // holds one.
        View v = text(root, rowTitle);
        while (v != null && v.findViewById(R.id.viewAllBtn) == null) {
            v = (View) v.getParent();
        }
        return v == null ? null : v.findViewById(R.id.viewAllBtn);
    }

    /** How many cards of the grid show that name. */
    private static int cards(View grid, String name) {
        // Only children currently attached to the RecyclerView are counted, so this counts cards
        // laid out on screen, not every adapter item.
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            count += text(list.getChildAt(i), name) == null ? 0 : 1;
        }
        return count;
    }

    private static TextView text(View root, String text) {
        // Text is matched through AppHarness.findText, starting from the given root view.
        return AppHarness.findText(root, text);
    }

    private void click(View v) {
        // Clicks go through the harness rather than performClick directly.
        harness.click(v);
    }
}
