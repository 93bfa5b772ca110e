/*
 * Shows one screen at a time in fragmentContainer. The root EditAccountFragment sits at the
 * bottom, and each sub-screen replaces it on the back stack, so Back and the home arrow step back
 * one screen at a time. Option taps reach onEvent on the main thread. The mobile flow passes
 * strings through the event data, from the number screen to the code screen and then to
 * verifyMobileCode. Users returned by the API are kept through the application object. Logout and
 * account deletion both end in clearUserData and a fresh task started at SplashActivity.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.events.VerificationEvent;
import com.cyralia.onepulse.fragment.CodeConfirmationFragment;
import com.cyralia.onepulse.fragment.EditAccountFragment;
import com.cyralia.onepulse.fragment.MobilePhoneFragment;
import com.cyralia.onepulse.fragment.OptionsFragment;
import com.cyralia.onepulse.listeners.EditAccountHost;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.other.Constants;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account settings. EditAccountFragment is the root screen; its options arrive as
 * AccountOptionEvents and open the push setting list, the mobile number and SMS code screens,
 * links, logout or account deletion. The Done menu item goes to the fragment on top.
 */
public class AccountActivity extends BaseActivity implements EditAccountHost {

    /**
     * Implemented by the fragments that act on the Done menu item.
     */
    public interface DoneExtended {
        /**
         * Called only on the fragment that is currently in fragmentContainer.
         */
        void onDoneClicked();
    }

    /**
     * Boolean intent extras, false when absent; EDIT_MOBILE is read again in
     * onSuccessTelephoneActions.
     */
    private static final String EDIT_PAY_PAL = "EDIT_PAY_PAL";
    private static final String EDIT_MOBILE = "EDIT_MOBILE";

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountActivity.class);
    }

    /**
     * Opens with the PayPal email editor shown.
     */
    public static Intent createIntentEditPayPal(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(EDIT_PAY_PAL, true);
        return intent;
    }

    /**
     * Opens on the mobile number screen; the activity closes once the number is verified.
     */
    public static Intent createIntentEditMobile(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(EDIT_MOBILE, true);
        return intent;
    }

    /**
     * The first fragments are added only when savedInstanceState is null, because after recreation
     * the fragment manager restores the container and back stack by itself. Adding them again
     * would stack a second root.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = AccountActivity.class.getSimpleName();

        setContentView(R.layout.activity_account);

        setTitleForActionBar(getString(R.string.account));
        showBackButton(true);

        // Back on the root screen puts its title back.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    setTitleForActionBar(getString(R.string.account));
                }
            }
        });

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, EditAccountFragment.newInstance(getIntent().getBooleanExtra(EDIT_PAY_PAL, false)))
                    .commit();

            // With EDIT_MOBILE the mobile screen is pushed above the root in the same start, so
            // Back from it lands on the account screen instead of closing the activity.
            if (getIntent().getBooleanExtra(EDIT_MOBILE, false)) {
                showFragment(MobilePhoneFragment.newInstance());
            }
        }
    }

    /**
     * Replaces the container's content and records the transaction, so popBackStack restores the
     * previous screen. The root added in onCreate is not on the back stack, so the count is 0 only
     * while the root shows.
     */
    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.done) {
            // Done acts on the fragment currently in the container. DoneExtended fragments handle
            // it themselves and the push option list is saved here. On any other screen the item
            // is consumed with no effect.
            Fragment current = getFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (current instanceof DoneExtended) {
                ((DoneExtended) current).onDoneClicked();
            } else if (current instanceof OptionsFragment) {
                updatePushSetting((OptionsFragment) current);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Pops one sub-screen per press; only with an empty back stack does Back leave the
        // activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountOptionEvent event) {
        // data is read only in the two verification cases, which expect at least two and three
        // entries.
        String[] data = event.getData();

        switch (event.getId()) {
            case R.id.pushNotificationsBtn:
                openPushSetting();
                break;
            case R.id.mobilePhoneBtn:
                showFragment(MobilePhoneFragment.newInstance());
                break;
            case R.id.privacyPolicyBtn:
                // Both links fall back to the built-in default URL when no region is stored or the
                // region has no URL for that link.
                Region region = PreferencesHelper.restoreRegion();
                Utils.openLink(this, region != null && !TextUtils.isEmpty(region.getPrivacyPolicyUrl())
                        ? region.getPrivacyPolicyUrl() : Constants.DEFAULT_PRIVACY_POLICY_URL);
                break;
            case R.id.termsBtn:
                Region termsRegion = PreferencesHelper.restoreRegion();
                Utils.openLink(this, termsRegion != null && !TextUtils.isEmpty(termsRegion.getTerms())
                        ? termsRegion.getTerms() : Constants.DEFAULT_TERMS_URL);
                break;
            case R.id.logoutBtn:
                logout();
                break;
            case R.id.deleteAccountBtn:
                confirmDeleteAccount();
                break;
            case MobilePhoneFragment.OPEN_MOBILE_VERIFICATION:
                // data: the number sent and the data_token for the code step
                showFragment(CodeConfirmationFragment.newInstance(data[0], data[1]));
                break;
            case CodeConfirmationFragment.MOBILE_CONFIRMATION:
                // data: the code, its data_token and the number
                verifyMobileCode(data[0], data[1], data[2]);
                break;
            default:
                break;
        }
    }

    private void openPushSetting() {
        User user = getCurrentUser();
        // With no user or no push setting there is nothing to list, so the tap does nothing.
        if (user == null || user.getPushSetting() == null) {
            return;
        }
        showFragment(OptionsFragment.newInstance(new OpenOptionEvent(user.getPushSetting())));
        // The back stack listener puts the account title back when this screen is popped.
        setTitleForActionBar(getString(R.string.push_notifications));
    }

    /**
     * Sends {"push_setting":{"options":[selected]}} and goes back to the account screen.
     */
    private void updatePushSetting(OptionsFragment optionsFragment) {
        // selected is used without a check, so an option must be selected when Done is pressed.
        // Only that one option is sent, in a one-element array.
        Option selected = optionsFragment.getSelectedOption();
        JSONObject update;
        try {
            JSONArray options = new JSONArray();
            options.put(selected.getInJSON());

            JSONObject pushSetting = new JSONObject();
            pushSetting.put("options", options);

            update = new JSONObject();
            update.put("push_setting", pushSetting);
        } catch (JSONException e) {
            // A JSON failure ends here, before any request is made or any progress dialog is
            // shown.
            e.printStackTrace();
            return;
        }

        // The progress dialog is dismissed in the success listener.
        showProgressDialog();
        OnePulseApi.updateUser(TAG, update.toString(), getCurrentUser().getDataToken(), new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                dismissProgressDialog();
                // A null user keeps the stored one, and the screen still goes back.
                if (user != null) {
                    ((OnePulseApp) getApplication()).setUser(user);
                }
                // Pops the options screen; the back stack listener then resets the title.
                onBackPressed();
            }
        }, getDefaultErrorListener());
    }

    /**
     * On success the account screen comes back and is told that the number is being verified and
     * then that it is verified.
     */
    private void verifyMobileCode(String code, String dataToken, final String mobile) {
        showProgressDialog();
        OnePulseApi.verifyMobileCode(TAG, code, dataToken, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();

                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, leaving only
                // the root account screen before the events are posted.
                getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Two events in this order: first in progress (false), then the result (true),
                // both carrying the verified number.
                EventBus.getDefault().post(new VerificationEvent(VerificationEvent.STATUS_IN_PROGRESS, false, mobile));
                EventBus.getDefault().post(new VerificationEvent(VerificationEvent.STATUS_RESULT, true, mobile));
            }
        }, getDefaultErrorListener());
    }

    @Override
    public void onSuccessTelephoneActions() {
        // Closes only when the activity was opened just to edit the mobile number; otherwise the
        // user stays in the settings.
        if (getIntent().getBooleanExtra(EDIT_MOBILE, false)) {
            finish();
        }
    }

    private void confirmDeleteAccount() {
        // The title names the action and the confirm button repeats it; Cancel keeps the account.
        DialogHelper.createDialog(getString(R.string.delete_account), null,
                getString(R.string.delete_account), getString(R.string.cancel), false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both buttons dismiss the dialog, but only the positive one deletes.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteAccount();
                        }
                    }
                }, this).show();
    }

    private void deleteAccount() {
        showProgressDialog();
        // The local user is cleared only after the server confirms the deletion, by reusing
        // logout.
        OnePulseApi.deleteAccount(TAG, getCurrentUser().getDataToken(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();
                logout();
            }
        }, getDefaultErrorListener());
    }

    /**
     * Forgets the user and token and starts the app again from its start screen.
     */
    private void logout() {
        // clearUserData runs before the restart, so SplashActivity starts without the signed-out
        // user.
        clearUserData();
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot return to
        // the signed-out user's screens.
        startActivity(SplashActivity.createIntent(this)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
