/*
 * Drives the app through Robolectric from its splash screen across onboarding: choosing a
 * username, registering, agreeing to terms, email and Facebook sign-in, guest access, password
 * reset, updated terms, push token upload and a forced logout. Each test gets a fresh AppHarness
 * from setUp, which tearDown stops. Each test then checks both the screens and the harness
 * server's Store, whose users, tokens and outbox hold what the app sent. The helpers build on each
 * other: startSignedOut launches SplashActivity and waits for ExplanationActivity, openLogin taps
 * its login button, and waitForMainScreen accepts either SectionsActivity or the GDPR prompt in
 * front.
 */
package com.cyralia.onepulse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralia.onepulse.activity.DialogGDPRActivity;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.ForgotPasswordActivity;
import com.cyralia.onepulse.activity.LoginActivity;
import com.cyralia.onepulse.activity.RegisterActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SelectUsernameActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.activity.TermsConditionsDialogActivity;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.server.Store;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Onboarding and sign-in, each run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Created by setUp before every test and stopped by tearDown after it; every helper and test
     * reaches the app and the server through this one instance.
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

    private ExplanationActivity startSignedOut() {
        // Expects no signed-in user, so that SplashActivity hands over to ExplanationActivity,
        // which waitFor returns typed for the caller to click on.
        harness.launch(SplashActivity.class, null);
        return harness.waitFor(ExplanationActivity.class, 10000);
    }

    private LoginActivity openLogin() {
        startSignedOut().findViewById(R.id.btn_login).performClick();
        return harness.waitFor(LoginActivity.class, 5000);
    }

    /** The main screen opened, maybe with the terms prompt over it (a user who hasn't seen the current terms). */
    private void waitForMainScreen() {
        // Asserting the result of runUntil makes a timeout fail here rather than in a later lookup
        // on the wrong screen.
        assertTrue(harness.runUntil(30000, () -> harness.front() instanceof SectionsActivity
                || harness.front() instanceof DialogGDPRActivity));
    }

    /**
     * Sets the text directly on the view with that id; a view of another widget type throws
     * ClassCastException, and an id missing from the screen throws NullPointerException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The message of the app's dialog that is showing, once one shows. */
    private String dialogMessage() {
        // The result of this wait is not checked here; the assertNotNull below reports a missing
        // dialog instead. Only the latest dialog is looked at.
        harness.runUntil(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Expects the dialog to contain a TextView with id R.id.message; a dialog without one
        // fails with a NullPointerException.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aNewUserPicksAUsernameRegistersAgreesToTheTermsAndLandsSignedIn() {
        startSignedOut().findViewById(R.id.btn_create_account).performClick();
        SelectUsernameActivity select = harness.waitFor(SelectUsernameActivity.class, 5000);
        TextView create = select.findViewById(R.id.username_create);

        // alice is already a user in the server's store, so the taken-name warning must show and
        // the create button stays disabled.
        type(select, R.id.username_edit, "alice");
        assertTrue(harness.runUntil(5000, () -> select.findViewById(R.id.unavailableTextWarning).isShown()));
        assertFalse(create.isEnabled());

        // Replacing the text with a name no user holds must enable the button within the 5000 the
        // poll allows.
        type(select, R.id.username_edit, "newbie");
        assertTrue(harness.runUntil(5000, create::isEnabled));
        create.performClick();

        RegisterActivity register = harness.waitFor(RegisterActivity.class, 5000);
        type(register, R.id.register_email_edit, "newbie@example.com");
        type(register, R.id.register_password_edit, "secret123");
        register.findViewById(R.id.register_register_button).performClick();

        TermsConditionsDialogActivity terms = harness.waitFor(TermsConditionsDialogActivity.class, 5000);
        // No account exists yet at this point: the server gets the registration only after the
        // terms are agreed.
        assertNull(harness.server.store().userByName("newbie"));
        terms.findViewById(R.id.btn_agree).performClick();

        waitForMainScreen();
        Store.User created = harness.server.store().userByName("newbie");
        assertEquals("newbie@example.com", created.email);
        assertEquals(created.id, AppHarness.app().getCurrentUser().getId());
        // The access token restored from preferences resolves on the server to the same Store
        // user, so the saved session belongs to the new account.
        assertEquals(created, harness.server.store().userForToken(PreferencesHelper.restoreAccessToken()));
    }

    @Test
    public void aKnownUserLogsInWithEmailAndPassword() {
        LoginActivity login = openLogin();
        // alice's credentials belong to the server's user u1, and the app and the token's server
        // lookup must both report that id.
        type(login, R.id.login_email_edit, "alice@example.com");
        type(login, R.id.login_password_edit, "password123");
        login.findViewById(R.id.login_login_button).performClick();

        waitForMainScreen();
        assertEquals("u1", AppHarness.app().getCurrentUser().getId());
        assertEquals("u1", harness.server.store().userForToken(PreferencesHelper.restoreAccessToken()).id);
    }

    @Test
    public void aWrongPasswordShowsTheBackendsErrorAndAnEmptyEmailTheAppsOwn() {
        LoginActivity login = openLogin();
        // With both fields empty the app rejects the tap itself, showing its own
        // please_enter_email text.
        login.findViewById(R.id.login_login_button).performClick();
        assertEquals(login.getString(R.string.please_enter_email), dialogMessage());
        // Dismissed so that the next dialogMessage call waits for the backend's dialog instead of
        // returning this one.
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.login_email_edit, "alice@example.com");
        type(login, R.id.login_password_edit, "wrongpass1");
        login.findViewById(R.id.login_login_button).performClick();
        // Polled because the backend's reply comes back asynchronously; each attempt can itself
        // wait up to 5000 inside dialogMessage, and the text is compared exactly.
        assertTrue(harness.runUntil(5000, () -> "Wrong email or password.".equals(dialogMessage())));
        // A failed login stores no access token and leaves LoginActivity in front.
        assertNull(PreferencesHelper.restoreAccessToken());
        assertTrue(harness.front() instanceof LoginActivity);
    }

    @Test
    public void aGuestGetsInAndLaterLogsInKeepingTheGuestsProgress() {
        // Skip signs in as a guest account that the server creates; the token the app stores
        // resolves to that guest.
        startSignedOut().findViewById(R.id.btn_skip).performClick();
        SectionsActivity sections = harness.waitFor(SectionsActivity.class, 30000);
        assertTrue(AppHarness.app().getCurrentUser().isGuest());
        Store.User guest = harness.server.store().userForToken(PreferencesHelper.restoreAccessToken());
        assertTrue(guest.isGuest());
        // The balance is set on the Store object directly, with no request, giving the guest 2.5
        // to carry into the account.
        guest.cashBalance = 2.5;

        // the welcome page's sign-in, a moment later: the guest's cash moves to the account
        harness.run(1500);
        harness.runUntil(5000, () -> sections.findViewById(R.id.welcome_sign_in) != null);
        sections.findViewById(R.id.welcome_sign_in).performClick();
        LoginActivity login = harness.waitFor(LoginActivity.class, 5000);
        type(login, R.id.login_email_edit, "bob@example.com");
        type(login, R.id.login_password_edit, "bobsecret1");
        // Bob's balance is read before login so the merge can be checked as a difference: with
        // 10.0 before, 12.5 is expected after.
        double before = harness.server.store().userByEmail("bob@example.com").cashBalance;
        login.findViewById(R.id.login_login_button).performClick();

        harness.runUntil(30000, () -> AppHarness.app().getCurrentUser() != null && !AppHarness.app().getCurrentUser().isGuest());
        assertEquals("u2", AppHarness.app().getCurrentUser().getId());
        assertEquals(before + 2.5, harness.server.store().userByEmail("bob@example.com").cashBalance, 1e-9);
        // Once its cash has moved to the account, the guest's record is gone from the server's
        // users map.
        assertNull(harness.server.store().users.get(guest.id));
    }

    @Test
    public void facebookSignInHandsTheConfirmedTokenToTheBackend() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_with_facebook).performClick();
        // The Facebook step shows an AlertDialog; editTextIn finds the first EditText in its view
        // tree to take the token.
        harness.runUntil(2000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog facebook = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(facebook.getWindow().getDecorView()).setText("fb-token-carol");
        facebook.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForMainScreen();
        // The token typed into the dialog signs in as the store's user u3.
        assertEquals("u3", AppHarness.app().getCurrentUser().getId());
    }

    @Test
    public void facebookSignUpCreatesTheUserWithTheChosenUsernameCreditedByItsInviteCode() {
        // the invite code field shows once Remote Config has the served flag, as the screen opens again
        ExplanationActivity intro = startSignedOut();
        intro.findViewById(R.id.btn_create_account).performClick();
        harness.waitFor(SelectUsernameActivity.class, 5000);
        // The result of this wait is not asserted; if the flag never turns true, the isShown
        // assertion further down fails.
        harness.runUntil(5000, () -> FirebaseRemoteConfig.getInstance().getBoolean("IAF_enabled"));
        // Going back lets the next tap create SelectUsernameActivity again, now with the flag
        // already fetched.
        harness.front().onBackPressed();
        harness.waitFor(ExplanationActivity.class, 3000).findViewById(R.id.btn_create_account).performClick();
        SelectUsernameActivity select = harness.waitFor(SelectUsernameActivity.class, 5000);
        type(select, R.id.username_edit, "fb_newcomer");
        type(select, R.id.invite_code_edit, "ALICE1");
        assertTrue(select.findViewById(R.id.invite_code_edit).isShown());
        TextView create = select.findViewById(R.id.username_create);
        assertTrue(harness.runUntil(5000, create::isEnabled));
        create.performClick();

        // Facebook registration passes through the terms screen first, then a Facebook AlertDialog
        // whose positive button is pressed with its field left as it is.
        harness.waitFor(RegisterActivity.class, 5000).findViewById(R.id.register_with_facebook).performClick();
        harness.waitFor(TermsConditionsDialogActivity.class, 5000).findViewById(R.id.btn_agree).performClick();
        harness.runUntil(2000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForMainScreen();
        Store.User created = harness.server.store().userByName("fb_newcomer");
        assertEquals(created.id, AppHarness.app().getCurrentUser().getId());
        // The invite code links the new user to u1 and credits 0.5 to its cash, compared within a
        // 0.001 tolerance.
        assertEquals("u1", created.invitedBy);
        assertEquals(0.5, created.cashBalance, 0.001);
    }

    private static EditText editTextIn(View view) {
        // Depth-first search returning the first EditText in tree order, or null when there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // ViewGroups, so leaf views return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void forgotPasswordSendsTheResetMailAndShowsTheAnswer() {
        openLogin().findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity forgot = harness.waitFor(ForgotPasswordActivity.class, 5000);
        type(forgot, R.id.forgot_email_edit, "alice@example.com");
        // Sending the form adds an entry to the server's outbox in recipient-bar-text form.
        forgot.findViewById(R.id.forgot_send_button).performClick();

        TextView result = forgot.findViewById(R.id.forgot_result_text);
        assertTrue(harness.runUntil(5000, result::isShown));
        assertEquals("We have emailed you a link to reset your password.", result.getText().toString());
        // Only the first outbox entry is checked, so the reset mail must be the first message sent
        // in this test.
        assertTrue(harness.server.store().outbox.get(0).startsWith("alice@example.com|"));
    }

    @Test
    public void theFeedAsksForUpdatedTermsAndStoresTheAgreement() throws Exception {
        // harness.signIn leaves a signed-in session in place, so launching the splash leads to the
        // main screen and its feed.
        harness.signIn("alice@example.com");
        Store.User alice = harness.server.store().userByEmail("alice@example.com");
        // Setting termsVersion to 0 on the server puts alice behind the current terms, version 2,
        // which the feed then asks about.
        alice.termsVersion = 0;
        harness.launch(SplashActivity.class, null);
        harness.waitFor(DialogGDPRActivity.class, 30000); // over the main screen's feed
        // No button on the prompt is pressed; the test only expects the local shown flag saved and
        // the server's stored version raised to 2.
        assertTrue(harness.runUntil(5000, PreferencesHelper::gdprShownFlag));
        assertEquals(2, alice.termsVersion); // the seed's current terms
    }

    @Test
    public void theSavedPushTokenIsSentWithTheUserUpdate() throws Exception {
        harness.signIn("alice@example.com");
        harness.launch(SplashActivity.class, null);
        // Task.getResult throws if the task has not finished, so the instance id token has to be
        // available by the time launch returns.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Store.User alice = harness.server.store().userByEmail("alice@example.com");
        // The user update that carries the token reaches the server asynchronously, so the stored
        // pushToken is polled.
        assertTrue(harness.runUntil(5000, () -> token.equals(alice.pushToken)));
    }

    @Test
    public void a403FromTheBackendForcesALogout() throws Exception {
        harness.signIn("alice@example.com");
        // the session ends on the server as the main screen opens: its terms check (OkHttp) gets a 403
        AppHarness.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof SectionsActivity) {
                    // Empties the whole token map, so any token the app sends afterwards is
                    // unknown to the server.
                    harness.server.store().tokens.clear();
                }
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        harness.launch(SplashActivity.class, null);

        // The forced logout ends on the intro screen with no current user and the stored
        // authorization gone.
        harness.waitFor(ExplanationActivity.class, 30000);
        assertNull(AppHarness.app().getCurrentUser());
        assertFalse(PreferencesHelper.isUserAuthorized());
    }
}
