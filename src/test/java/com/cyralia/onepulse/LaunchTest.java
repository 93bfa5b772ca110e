/*
 * Starts the app from its splash or deep-link entry under Robolectric and checks where it routes
 * and what it stores: the intro for a first launch, a retry dialog when offline, the update screen
 * for an old version and the main screen for a signed-in user. Each test gets a fresh AppHarness
 * whose backend seed can be edited before launch.
 */
package com.cyralia.onepulse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.cyralia.onepulse.activity.AppUpdateActivity;
import com.cyralia.onepulse.activity.DeepLinkActivity;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.api.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user opens the app: the splash detects the region, loads the features and routes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Fresh for each test; its server's seed is changed before launch to steer the splash toward
     * one route.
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
    public void firstLaunchShowsTheIntro() {
        harness.launch(SplashActivity.class, null);
        // No user is signed in, so the splash ends on the intro.
        harness.waitFor(ExplanationActivity.class, 15000);
        // the region call saved the backend's own address and the features were stored
        assertEquals(harness.server.url(), PreferencesHelper.restoreRegion().getBaseUrl());
        assertTrue(PreferencesHelper.restoreFeature().isShowGroups());
    }

    @Test
    public void offlineAsksToRetryAndGoesOnOnceOnline() {
        // The shadow connectivity manager reports a disconnected wifi network; the online info is
        // kept to restore later.
        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        harness.launch(SplashActivity.class, null);
        harness.run(300);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's first button is the retry button.
        TextView retry = dialog.findViewById(R.id.buttonOne);
        assertEquals(AppHarness.app().getString(R.string.retry), retry.getText().toString());

        // Restored before the tap, so the retry's connectivity check passes this time.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        harness.waitFor(ExplanationActivity.class, 15000);
    }

    @Test
    public void aTooOldAppIsSentToTheUpdateScreen() throws Exception {
        harness.signIn("alice@example.com");
        // A minimum version well above the installed build forces the update route.
        harness.server.store().seed.getAsJsonObject("version").addProperty("min_version", "99.0.0");
        harness.launch(SplashActivity.class, null);
        harness.waitFor(AppUpdateActivity.class, 15000);
    }

    @Test
    public void aSignedInUserIsCheckedAndFetchedThenOpensTheMainScreen() throws Exception {
        harness.signIn("alice@example.com");
        // Renamed on the server after sign-in, so the new name can only reach the app through a
        // fetch during launch.
        harness.server.store().userByEmail("alice@example.com").displayName = "Alice Renamed";
        harness.launch(SplashActivity.class, null);
        harness.waitFor(SectionsActivity.class, 15000);
        // the user was fetched from the backend, not only restored
        assertEquals("Alice Renamed", AppHarness.app().getCurrentUser().getDisplayName(AppHarness.app()));
    }

    @Test
    public void aDeepLinkStoresItsPulseCodeAndStartsTheApp() {
        // A view intent with a pulse link whose last path segment is the pulse code.
        harness.launch(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://pulselink.example/p/TASTE42")));
        // Even with no user signed in, the code is kept in preferences for later while the app
        // goes on to the intro.
        harness.waitFor(ExplanationActivity.class, 15000);
        assertEquals("TASTE42", PreferencesHelper.getDeepLinkDataPulseCode());
    }
}
