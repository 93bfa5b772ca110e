package com.cyralia.onepulse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralia.onepulse.activity.CashWithdrawalChooseAccountActivity;
import com.cyralia.onepulse.activity.CashWithdrawalExchangeRateActivity;
import com.cyralia.onepulse.activity.CashWithdrawalSuccessActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.server.Store;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cash withdrawal from the profile tab: exchange rate, choose account, success. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {

    /**
     * Rebuilt in setUp for each test; withdrawTo reads withdrawals.get(0), which assumes the
     * withdrawal just made is the first in this harness's store.
     */
    private AppHarness harness;

    @Before
    public void setUp() {
        harness = new AppHarness();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        harness.stop();
    }

    /** Signs the user in, starts the app, opens the profile tab and taps withdraw. */
    private SectionsActivity tapWithdraw(String email) throws Exception {
        harness.signIn(email);
        harness.launch(SplashActivity.class, null);
        // Allows up to 15000 ms, longer than the 5000 ms used for later screens, since the app
        // starts from the splash screen here.
        SectionsActivity sections = harness.waitFor(SectionsActivity.class, 15000);
        TabLayout tabs = sections.findViewById(R.id.tabLayout);
        // Picks the tab by position, so a tab added after the profile tab would send this tap
        // elsewhere.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // Lets the tab switch finish so the withdraw button is on screen before the click.
        harness.run(200);
        sections.findViewById(R.id.withdrawCashBtn).performClick();
        return sections;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** On the account screen: picks the account, confirms, and returns the amount the success screen shows. */
    private String withdrawTo(String account, Store.User user) {
        CashWithdrawalChooseAccountActivity choose = harness.waitFor(CashWithdrawalChooseAccountActivity.class, 5000);
        assertEquals(user.paypalEmail, text(choose, R.id.txt_paypal_email));
        assertEquals(user.primaryMobile, text(choose, R.id.txt_phone_number));
        // Only mobile needs a tap: leaving the choice alone must select PayPal, which the account
        // check on the stored withdrawal confirms in the paypal tests.
        if (account.equals("mobile")) {
            choose.findViewById(R.id.phone_view).performClick();
        }
        choose.findViewById(R.id.btn_confirm).performClick();
        CashWithdrawalSuccessActivity success = harness.waitFor(CashWithdrawalSuccessActivity.class, 5000);
        Store.Withdrawal w = harness.server.store().withdrawals.get(0);
        assertEquals(account, w.account);
        String shown = text(success, R.id.txt_message);
        // Formats the stored amount as the expected text, e.g. 6.0 gives $6.00; the shown message
        // is the failure text, so a mismatch prints it.
        assertTrue(shown, shown.contains(String.format("$%.2f", w.amount)));
        // the user is refreshed: the app holds the backend's new balance
        assertTrue(harness.runUntil(5000, () -> Double.parseDouble(AppHarness.app().getCurrentUser().getCashBalance())
                == user.cashBalance));
        // OK must lead back to the sections screen, which the wait below checks.
        success.findViewById(R.id.btn_ok).performClick();
        harness.waitFor(SectionsActivity.class, 5000);
        return shown;
    }

    @Test
    public void usdUserWithdrawsToPayPal() throws Exception {
        // The store's own record, so after the flow its cashBalance holds the backend's result:
        // $6.00 shown and 0.20 left.
        Store.User alice = harness.server.store().userByEmail("alice@example.com");
        tapWithdraw("alice@example.com");
        String shown = withdrawTo("paypal", alice);
        assertTrue(shown.contains("$6.00"));
        assertEquals(0.20, alice.cashBalance, 1e-9);
    }

    @Test
    public void usdUserWithdrawsToMobile() throws Exception {
        Store.User alice = harness.server.store().userByEmail("alice@example.com");
        tapWithdraw("alice@example.com");
        withdrawTo("mobile", alice);
        assertEquals(0.20, alice.cashBalance, 1e-9);
    }

    /** A non-USD user first sees the minimum in USD and in the local currency at the backend's rate. */
    private void confirmExchangeRate() {
        CashWithdrawalExchangeRateActivity rate = harness.waitFor(CashWithdrawalExchangeRateActivity.class, 5000);
        // Polled for up to 5 s instead of read once, as the value is set after the screen appears;
        // £3.95 is the $5.00 minimum at the backend's rate.
        assertTrue(harness.runUntil(5000, () -> text(rate, R.id.txt_local_currency_value).equals("£3.95")));
        assertEquals("$5.00", text(rate, R.id.txt_usd_value));
        assertEquals("GBP", text(rate, R.id.txt_local_currency));
        Drawable flag = ((ImageView) rate.findViewById(R.id.img_local_currency_flag)).getDrawable();
        assertNotNull(flag);
        // Compares the resource each drawable was created from, since two loads of flag_gb are
        // different objects.
        assertEquals(shadowOf(rate.getDrawable(R.drawable.flag_gb)).getCreatedFromResId(), shadowOf(flag).getCreatedFromResId());
        rate.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void nonUsdUserWithdrawsToPayPalAfterTheExchangeRate() throws Exception {
        Store.User erin = harness.server.store().userByEmail("erin@example.com");
        tapWithdraw("erin@example.com");
        confirmExchangeRate();
        assertTrue(withdrawTo("paypal", erin).contains("$7.00"));
        assertEquals(0.50, erin.cashBalance, 1e-9);
    }

    @Test
    public void nonUsdUserWithdrawsToMobileAfterTheExchangeRate() throws Exception {
        Store.User erin = harness.server.store().userByEmail("erin@example.com");
        tapWithdraw("erin@example.com");
        confirmExchangeRate();
        withdrawTo("mobile", erin);
        assertEquals(0.50, erin.cashBalance, 1e-9);
    }

    @Test
    public void belowTheMinimumTheProfileShowsTheDialog() throws Exception {
        Store.User bob = harness.server.store().userByEmail("bob@example.com");
        tapWithdraw("bob@example.com");
        // Gives the dialog time to be created and shown before getLatestDialog is read.
        harness.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("You need a balance of at least $5.00 to withdraw cash.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // An empty withdrawals list and bob's unchanged 1.1 show the tap never reached the
        // backend.
        assertTrue(harness.server.store().withdrawals.isEmpty());
        assertEquals(1.1, bob.cashBalance, 1e-9);
    }
}
