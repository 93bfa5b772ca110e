/*
 * Exercises the signed-in parts of the app through Robolectric: the profile tab and levels,
 * amounts for a user of another currency, account changes to email, password, PayPal and mobile
 * number, profile information answers, the app language, avatar upload and the API URL field.
 * setUp signs alice in before every test and keeps her Store record, and most tests begin with
 * openProfile or openAccount, which launch from SplashActivity and walk to the needed screen.
 * Results are checked on the views and on the server's Store records, such as alice, the outbox
 * and the demographics list. The helpers search view trees by id or by exact text, and header
 * skips the main screen's pages, where ids repeat.
 */
package com.cyralia.onepulse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.LPInfoActivity;
import com.cyralia.onepulse.activity.LoginActivity;
import com.cyralia.onepulse.activity.ProfileInformationActivity;
import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.fragment.CodeConfirmationFragment;
import com.cyralia.onepulse.fragment.OptionsFragment;
import com.cyralia.onepulse.network.ProfileImageService;
import com.cyralia.onepulse.server.Store;
import com.cyralia.onepulse.view.VerificationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile tab, levels, profile information, account settings, mobile verification and avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAccountTest {

    private AppHarness harness;
    /**
     * alice's record in the server's store; tests read its fields after acting in the UI to see
     * what the server saved.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        // Signing in before each test means every launch of SplashActivity below ends on the main
        // screen as alice.
        harness.signIn("alice@example.com");
        alice = harness.server.store().userByEmail("alice@example.com");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /** From the app's start to the profile tab (the last tab). */
    private SectionsActivity openProfile() {
        harness.launch(SplashActivity.class, null);
        SectionsActivity sections = harness.waitFor(SectionsActivity.class, 15000);
        TabLayout tabs = sections.findViewById(R.id.tabLayout);
        // The profile tab is taken as whichever tab is last, found from the tab count rather than
        // a fixed index; the short run gives the switch 200 to take effect.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        harness.run(200);
        return sections;
    }

    private AccountActivity openAccount() {
        openProfile().findViewById(R.id.accountBtn).performClick();
        AccountActivity account = harness.waitFor(AccountActivity.class, 5000);
        harness.run(200);
        return account;
    }

    /** A view of the main screen's header (outside its pages, which reuse some ids). */
    private static <T extends View> T header(SectionsActivity sections, int id) {
        // Every child of mainLayout is searched except the one with id container, so a view inside
        // the pages is never returned even when it shares the id.
        android.view.ViewGroup main = sections.findViewById(R.id.mainLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            View found = main.getChildAt(i).getId() == R.id.container ? null : main.getChildAt(i).findViewById(id);
            if (found != null) {
                // Unchecked cast: a wrong T shows up as a ClassCastException where the caller uses
                // the result.
                return (T) found;
            }
        }
        // A missing view fails the test here, with the id in the message.
        throw new AssertionError("no header view " + id);
    }

    private static String text(Activity a, int id) {
        // Fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsTheUserAndOpensLevels() {
        SectionsActivity sections = openProfile();
        // $6.20 and the $5.00 in the hint are the server's values for alice; the friends count
        // must match the size of her friends list.
        assertEquals("$6.20", text(sections, R.id.cashSum));
        assertEquals(String.valueOf(alice.friends.size()), text(sections, R.id.friendsCount));
        assertTrue(text(sections, R.id.balanceHint).contains("$5.00"));

        ((View) header(sections, R.id.progressBar)).performClick();
        LPInfoActivity levels = harness.waitFor(LPInfoActivity.class, 5000);
        assertTrue(text(levels, R.id.userName).contains("alice"));
    }

    /** A user of another currency: the backend's amounts are US dollars, and show as dollars; what was earned, in cents. */
    @Test
    public void aGbpUserSeesTheBackendsDollarsAndTheCentsEarned() throws Exception {
        Store.User erin = harness.server.store().userByEmail("erin@example.com");
        assertEquals("GBP", erin.currencyCode);
        // Crediting 1.5 before erin signs in gives the profile a new earning to show.
        harness.server.store().credit(erin, 40, 1.5, "pulse");
        // Signing in as erin replaces alice's session from setUp before the profile is opened.
        harness.signIn("erin@example.com");
        SectionsActivity sections = openProfile();
        assertEquals("$9.00", text(sections, R.id.cashSum));
        assertTrue(text(sections, R.id.balanceHint).contains(" $5.00."));
        // The 1.5 earned shows as 150 with a cent sign, 1.5 × 100, while the balance above still
        // reads in dollars for this GBP user.
        assertEquals("150", text(sections, R.id.reward));
        assertEquals("¢", text(sections, R.id.currency));
    }

    @Test
    public void changesEmailAndPasswordAndSignsInWithThemAfterLoggingOut() {
        AccountActivity account = openAccount();
        ((EditText) account.findViewById(R.id.emailInput)).setText("alice2@example.com");
        ((EditText) account.findViewById(R.id.passwordInput)).setText("newsecret99");
        // Robolectric's clickMenuItem fires the done action; the password field on the server is
        // polled because the save completes asynchronously.
        shadowOf(account).clickMenuItem(R.id.done);
        assertTrue(harness.runUntil(5000, () -> "newsecret99".equals(alice.password)));
        assertEquals("alice2@example.com", alice.email);
        // The local current user carries the new email too, not only the server's record.
        assertEquals("alice2@example.com", AppHarness.app().getCurrentUser().getEmail());

        account.findViewById(R.id.logoutBtn).performClick();
        ExplanationActivity start = harness.waitFor(ExplanationActivity.class, 10000);
        // Logging out clears the current user and returns to ExplanationActivity.
        assertEquals(null, AppHarness.app().getCurrentUser());
        start.findViewById(R.id.btn_login).performClick();
        LoginActivity login = harness.waitFor(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_email_edit)).setText("alice2@example.com");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("newsecret99");
        // Signing in with the changed email and password shows the server accepts the new pair.
        login.findViewById(R.id.login_login_button).performClick();
        harness.waitFor(SectionsActivity.class, 10000);
        assertEquals("alice2@example.com", AppHarness.app().getCurrentUser().getEmail());
    }

    @Test
    public void setsThePayPalEmail() {
        AccountActivity account = openAccount();
        account.findViewById(R.id.payPalAccountBtn).performClick();
        EditText input = account.findViewById(R.id.payPalEmailInput);
        input.setText("alice.pay@example.com");
        // Sending IME_ACTION_DONE submits the address; success is seen when the VerificationView
        // reaches VERIFIED.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        VerificationView status = account.findViewById(R.id.payPalVerificationView);
        assertTrue(harness.runUntil(5000, () -> status.getStatus() == VerificationView.VERIFIED));
        assertEquals("alice.pay@example.com", alice.paypalEmail);
    }

    @Test
    public void verifiesAMobileNumberWithTheBackendsCode() {
        AccountActivity account = openAccount();
        account.findViewById(R.id.mobilePhoneBtn).performClick();
        harness.run(200);
        ((EditText) account.findViewById(R.id.countryCodeInput)).setText("+44");
        ((EditText) account.findViewById(R.id.mobileNumberInput)).setText("7700900123");
        shadowOf(account).clickMenuItem(R.id.done);
        assertTrue(harness.runUntil(5000, () -> current(account) instanceof CodeConfirmationFragment));
        // The verification text goes into the server's outbox as number, bar, text; the last entry
        // is the one this request added.
        String sms = harness.server.store().outbox.get(harness.server.store().outbox.size() - 1);
        assertTrue(sms.startsWith("+447700900123|"));
        // The code is the last four characters of that message, one per confirmation box.
        String code = sms.substring(sms.length() - 4);

        // Picks a wrong code that always differs from the real one: 1111 when the real code is
        // 0000, otherwise 0000.
        typeCode(account, code.equals("0000") ? "1111" : "0000");
        shadowOf(account).clickMenuItem(R.id.done);
        assertTrue(harness.runUntil(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
        // The wrong code brings up a dialog, leaves the stored mobile at the value it held before
        // and keeps the confirmation fragment in place.
        assertEquals("+447700900001", alice.primaryMobile);
        assertTrue(current(account) instanceof CodeConfirmationFragment);

        typeCode(account, code);
        shadowOf(account).clickMenuItem(R.id.done);
        // The view is null-checked first, so polling while it is absent returns false instead of
        // throwing.
        assertTrue(harness.runUntil(5000, () -> account.findViewById(R.id.mobileVerificationView) != null
                && ((VerificationView) account.findViewById(R.id.mobileVerificationView)).getStatus() == VerificationView.VERIFIED));
        assertEquals("+447700900123", alice.primaryMobile);
        assertEquals("+447700900123", AppHarness.app().getCurrentUser().getPrimaryMobile());
    }

    private static Fragment current(Activity a) {
        // Uses the platform FragmentManager, not the support one; returns null while no fragment
        // is in fragmentContainer.
        return a.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void typeCode(Activity a, String code) {
        LinearLayout boxes = a.findViewById(R.id.confirmationView);
        // Clears every box, last to first, before typing; each child of confirmationView has to be
        // an EditText or the cast throws.
        for (int i = boxes.getChildCount() - 1; i >= 0; i--) {
            ((EditText) boxes.getChildAt(i)).setText("");
        }
        // Fills only the first four boxes, one character each; a code shorter than four characters
        // throws StringIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** Opens the profile information and the option list of the row with that text. */
    private ProfileInformationActivity openDemographic(String rowText) {
        openProfile().findViewById(R.id.profileInfo).performClick();
        ProfileInformationActivity info = harness.waitFor(ProfileInformationActivity.class, 5000);
        // Waits for a fragment to appear in the container before its list is searched.
        assertTrue(harness.runUntil(5000, () -> current(info) != null));
        harness.run(200);
        clickRowWithText(info.findViewById(R.id.recyclerView), rowText);
        assertTrue(harness.runUntil(5000, () -> current(info) instanceof OptionsFragment));
        harness.run(200);
        return info;
    }

    /** Scrolls the list to the row showing that text and taps it. */
    private void clickRowWithText(RecyclerView list, String text) {
        // Each position is scrolled to and given a short run, because
        // findViewHolderForAdapterPosition returns null for rows not yet laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            harness.run(20);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && containsText(row.itemView, text)) {
                // The tap goes to the row's child with id container, not to the item view itself.
                row.itemView.findViewById(R.id.container).performClick();
                return;
            }
        }
        // Reaching the end of the adapter without a match fails the test, naming the text that was
        // sought.
        throw new AssertionError("no row with " + text);
    }

    private static boolean containsText(View v, String text) {
        // Whole-text, exact comparison; the search goes depth-first through every descendant.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (containsText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void answersADemographic() {
        ProfileInformationActivity info = openDemographic("Employment");
        clickRowWithText(((OptionsFragment) current(info)).getView().findViewById(R.id.recyclerView), "Student");
        shadowOf(info).clickMenuItem(R.id.done);
        assertTrue(harness.runUntil(5000, () -> alice.demographics.get("employment") != null));
        // Employment is the third entry in the store's demographics list and Student its third
        // option; the saved answer is a set holding only that option's token.
        Store.Demographic employment = harness.server.store().demographics.get(2);
        assertEquals("employment", employment.id);
        assertEquals(java.util.Collections.singleton(employment.options.get(2).token), alice.demographics.get("employment"));
        assertEquals("Student", employment.options.get(2).text);
    }

    /** Chooses that language in the profile information; backing out opens the main screen again, in it. */
    private SectionsActivity switchLanguage(String language) {
        // The row is found through the pulse_language string, so the lookup matches whatever
        // language is active at the time.
        ProfileInformationActivity info = openDemographic(AppHarness.app().getString(R.string.pulse_language));
        clickRowWithText(((OptionsFragment) current(info)).getView().findViewById(R.id.recyclerView), language);
        shadowOf(info).clickMenuItem(R.id.done);
        // Saving the language brings a new ProfileInformationActivity to the front, told apart
        // from the old one by reference.
        assertTrue(harness.runUntil(5000, () -> harness.front() instanceof ProfileInformationActivity && harness.front() != info));
        harness.front().onBackPressed();
        harness.waitFor(SectionsActivity.class, 10000);
        harness.run(500);
        // Returns the activity now in front rather than any SectionsActivity reference the caller
        // held earlier.
        return (SectionsActivity) harness.front();
    }

    @Test
    public void switchingTheLanguageShowsTheAppInItAndBackInEnglish() {
        SectionsActivity sections = switchLanguage("Español");
        // Español is stored as language index 1 on the server, English as 0.
        assertEquals(1, alice.languageIndex);
        assertEquals("es", sections.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Perfil", sections.getSupportActionBar().getTitle().toString());
        assertNotNull(AppHarness.find(sections.findViewById(R.id.profileInfo), "Información del perfil"));
        assertNotNull(AppHarness.find(sections.findViewById(R.id.mainLayout), "Cambiar foto"));

        ((TabLayout) sections.findViewById(R.id.tabLayout)).getTabAt(0).select();
        RecyclerView feed = sections.findViewById(R.id.rv);
        // The feed item's title is still found in English while the app's own texts are in
        // Spanish.
        assertTrue(harness.runUntil(10000, () -> AppHarness.find(feed, "Morning coffee habits") != null));
        harness.run(2000);
        harness.click(AppHarness.find(feed, "Morning coffee habits"));
        PulseEnrolActivity pulse = harness.waitFor(PulseEnrolActivity.class, 10000);
        assertEquals("Siguiente", text(pulse, R.id.pulse_bottom_next));
        // Finishing the pulse screen returns to the main screen before the language is switched
        // back.
        pulse.finish();

        sections = switchLanguage("English");
        assertEquals(0, alice.languageIndex);
        assertNotNull(AppHarness.find(sections.findViewById(R.id.profileInfo), "Profile information"));
    }

    /**
     * NATIVE graphics mode gives Bitmap and Canvas real pixels, which the JPEG written below and
     * the red check at the end depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsAnAvatarFromAPickedImage() throws Exception {
        SectionsActivity sections = openProfile();
        shadowOf(AppHarness.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ((View) header(sections, R.id.cameraBtn)).performClick();
        harness.run(800);
        ((View) header(sections, R.id.photoLibraryBtn)).performClick();
        // Robolectric records the chooser intent without running any picker; the test answers it
        // later with receiveResult.
        Intent picker = shadowOf(sections).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // the gallery hands back a 2000 x 1000 picture
        Bitmap picture = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // Filled with rgb(200, 40, 40), which isRed accepts: red 200 is over 150 and green 40
        // under 100.
        new Canvas(picture).drawColor(Color.rgb(200, 40, 40));
        File file = new File(sections.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(sections).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // Robolectric records started services without running them, so the upload service is
        // built from the recorded intent and its intent handled by hand.
        Intent service = shadowOf(AppHarness.app()).getNextStartedService();
        assertEquals(ProfileImageService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ProfileImageService.class, service).create().handleIntent();
        // The local user's avatar URL must end with the file name the server stored.
        assertTrue(harness.runUntil(10000, () -> alice.avatar != null
                && AppHarness.app().getCurrentUser().getAvatar().getUrl().endsWith(alice.avatar)));

        // scaled by 2 and cropped to the middle square
        java.awt.image.BufferedImage stored;
        // Fetches the stored file over HTTP from the harness server and decodes it with the JVM's
        // ImageIO.
        try (InputStream in = new URL(harness.server.url() + "/images/" + alice.avatar).openStream()) {
            stored = ImageIO.read(in);
        }
        // 2000 × 1000 halved is 1000 × 500, and the centred square crop of that is 500 × 500.
        assertEquals(500, stored.getWidth());
        assertEquals(500, stored.getHeight());

        android.widget.ImageView header = header(sections, R.id.userImage);
        assertTrue(harness.runUntil(10000, () -> isRed(header.getDrawable())));
    }

    private static boolean isRed(android.graphics.drawable.Drawable d) {
        // A null drawable or one under 2 pixels wide counts as not loaded, so the poll keeps
        // waiting.
        if (d == null || d.getIntrinsicWidth() < 2) {
            return false;
        }
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        // Only the centre pixel of the drawn bitmap is tested.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 150 && Color.green(c) < 100;
    }

    @Test
    public void apiUrlFieldSavesTheBaseUrl() {
        AccountActivity account = openAccount();
        EditText apiUrl = account.findViewById(R.id.apiUrlInput);
        apiUrl.setText(harness.server.url() + "/v2");
        apiUrl.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The base URL is asserted straight after the done action, with no polling, and the debug
        // URL button must then be hidden.
        assertEquals(harness.server.url() + "/v2", PreferencesHelper.restoreBaseUrl());
        assertFalse(account.findViewById(R.id.debugUrlBtn).isShown());
    }
}
