package com.cyralia.onepulse.activity;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.dialog.ProgressDialogFragment;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.PulseClosedEvent;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: EventBus registration while started, a connectivity watch that calls
 * onInternetConnectionChanged, the progress and error dialogs, the default Volley error handling
 * (which posts OnResponseErrorEvent), and access to the application's user and features.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Log and Volley request tag, set by each screen in onCreate.
     */
    public static String TAG = BaseActivity.class.getSimpleName();

    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    /**
     * Set while the screen leaves for something it will come back to (an external link or a
     * video), so pausing does not end the realtime pulse. Cleared on resume.
     */
    protected boolean dontKillAblyOnPause;
    /**
     * Set by screens whose pause comes from the app going to the background.
     */
    protected boolean mIsFromBackground;

    private DialogFragment progressDialog;

    /**
     * Last connectivity reported to onInternetConnectionChanged; null before the first report.
     */
    private Boolean lastConnectionState;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInternetConnection();
        }
    };

    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorDefaultActions(error);
        }
    };

    // ---------------------------------------------------------------- lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new screen starts in the user's language, as applyLocale left the app.
        applyLocale();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dontKillAblyOnPause = false;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, filter);
        }
        checkInternetConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // ---------------------------------------------------------------- app, user, features

    public OnePulseApp app() {
        return (OnePulseApp) getApplication();
    }

    public User getCurrentUser() {
        return app().getCurrentUser();
    }

    public Feature getFeature() {
        return app().getFeature();
    }

    /**
     * Names the analytics event logged if the app crashes while this screen is in front.
     */
    public void setCurrentScreenEvent(String event) {
        app().setCrashEvent(event);
    }

    public void setDontKillAblyOnPause(boolean dontKillAblyOnPause) {
        this.dontKillAblyOnPause = dontKillAblyOnPause;
    }

    /**
     * Stores the user on the application, then calls onUserDataUpdated on the main thread.
     */
    public void updateUserData(final User user) {
        app().setUser(user);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUserDataUpdated(user);
            }
        });
    }

    /**
     * Called on the main thread after updateUserData stored the user.
     */
    protected void onUserDataUpdated(User user) {
        logd("User data updated");
    }

    /**
     * Forgets the signed-in user: the stored token and user, and the application's copy.
     */
    public void clearUserData() {
        PreferencesHelper.clearPrefs();
        app().setUser(null);
    }

    /**
     * Fetches the user again (Volley tag "user") and announces it with UpdateUserDetailsEvent.
     */
    public void askForUser() {
        OnePulseApi.getUser("user", new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                app().setUser(user);
                EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder().setUserGettingSucceed(true).build());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logd("askForUser failed: " + error);
                EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder().setUserGettingSucceed(false).build());
            }
        });
    }

    /**
     * Switches the app's resources to the user's locale (see Utils.getUserLocale).
     */
    public void applyLocale() {
        Locale locale = Utils.getUserLocale(getCurrentUser());
        Locale.setDefault(locale);
        updateLocale(getBaseContext().getResources(), locale);
        updateLocale(getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Compares dotted version numbers part by part: negative when version1 is lower than
     * version2, 0 when equal, positive when higher. Missing parts count as 0 ("1.2" = "1.2.0").
     */
    public static int versionCompare(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? versionPart(parts1[i]) : 0;
            int part2 = i < parts2.length ? versionPart(parts2[i]) : 0;
            if (part1 != part2) {
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public boolean debug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void logd(String msg) {
        Utils.logd(TAG, msg);
    }

    public void logd(String tag, String msg) {
        Utils.logd(tag, msg);
    }

    public void customFinish() {
        finish();
    }

    // ---------------------------------------------------------------- connectivity

    public boolean isInternetConnectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reports the connectivity when it is first known on resume and whenever it changes.
     */
    private void checkInternetConnection() {
        boolean available = isInternetConnectionAvailable();
        if (lastConnectionState == null || lastConnectionState != available) {
            lastConnectionState = available;
            onInternetConnectionChanged(available);
        }
    }

    protected void onInternetConnectionChanged(boolean isInternetConnectionAvailable) {
        logd("Internet connection available: " + isInternetConnectionAvailable);
    }

    // ---------------------------------------------------------------- action bar and views

    public void setTitleForActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void showBackButton(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    /**
     * Tints the indeterminate drawable, which Android before 5.0 doesn't take from the theme.
     */
    public void setProgressBarColorForPreLollipop(ProgressBar progressBar, int colorRes) {
        if (Utils.isPreLollipop() && progressBar != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, colorRes),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    public void hideActiveKeyboard() {
        KeyboardHelper.hideSoftKeyboard(this);
    }

    public int getStatusBarHeight() {
        return getAndroidDimension("status_bar_height");
    }

    public int getNavBarHeight() {
        return getAndroidDimension("navigation_bar_height");
    }

    private int getAndroidDimension(String name) {
        int resourceId = getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    // ---------------------------------------------------------------- dialogs

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance();
            getFragmentManager().beginTransaction().add(progressDialog, PROGRESS_DIALOG_TAG).commitAllowingStateLoss();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    public void showDialog(String title, String message, String button) {
        DialogHelper.createDialog(title, message, button, this).show();
    }

    public void showErrorDialog(String message) {
        DialogHelper.createErrorDialog(getString(R.string.error), message, false, this).show();
    }

    public void showErrorDialog(int messageRes) {
        showErrorDialog(getString(messageRes));
    }

    public void showErrorDialog(int messageRes, boolean finishActivity) {
        DialogHelper.createErrorDialog(R.string.error, messageRes, finishActivity, this).show();
    }

    /**
     * A null title shows the error title; finishActivity closes the screen with the dialog.
     */
    public void showErrorDialog(String title, String message, String cta, boolean finishActivity) {
        DialogHelper.createErrorDialog(title != null ? title : getString(R.string.error), message, cta,
                finishActivity, this).show();
    }

    /**
     * The session is no longer valid: after the message the user is signed out and starts again
     * from the intro.
     */
    public void showErrorDialogForTokenExpiredException(String message) {
        DialogHelper.createErrorDialog(getString(R.string.error), message, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearUserData();
                startActivity(ExplanationActivity.createIntent(BaseActivity.this)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        }, this).show();
    }

    public void showErrorForFacebookLoginFailed(String message) {
        showErrorDialog(message);
    }

    // ---------------------------------------------------------------- request errors

    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }

    /**
     * Called by the default error handling after OnResponseErrorEvent is posted.
     */
    protected void onErrorReceived() {
        logd("Request error received");
    }

    /**
     * Default handling of a failed Volley request: posts OnResponseErrorEvent, calls
     * onErrorReceived, dismisses the progress dialog and shows what went wrong (the server's
     * "message" when the body has one).
     */
    public void errorDefaultActions(VolleyError error) {
        EventBus.getDefault().post(new OnResponseErrorEvent());
        onErrorReceived();
        dismissProgressDialog();

        if (error instanceof NoConnectionError) {
            showErrorDialog(R.string.the_internet_connection_appears_to_be_offline);
        } else if (error instanceof TimeoutError) {
            showErrorDialog(R.string.request_timeout_error);
        } else if (error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;
            String message = getString(R.string.error);
            if (response.data != null && response.data.length > 0) {
                String body = new String(response.data);
                Utils.loge(TAG, "Error status code: " + response.statusCode + " body: " + body);
                try {
                    message = new JSONObject(body).optString("message", message);
                } catch (JSONException e) {
                    message = body;
                }
            }
            if (response.statusCode == 403) {
                showErrorDialogForTokenExpiredException(message);
            } else {
                showErrorDialog(message);
            }
        } else {
            showErrorDialog(error.getMessage() != null ? error.getMessage() : getString(R.string.error));
        }
    }

    // ---------------------------------------------------------------- bus events

    /**
     * Queue status of the app's pulse while this screen is in front, i.e. away from the queue
     * screen: the turn offered by the backend opens its ten-second dialog, a missed turn the
     * timed-out card. A reservation that timed out or a pulse that completed is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPusherEventReceived(PusherStatusChangeEvent event) {
        logd("Queue status: " + event.getStatus() + ", position " + event.getPosition());
        switch (event.getStatus()) {
            case "enroled":
                if (event.getPulseEnrol() != null) {
                    startActivity(new Intent(this, DialogQueuedEnrolledActivity.class)
                            .putExtra("PulseEnrol", event.getPulseEnrol()));
                }
                break;
            case "queued_timed_out":
                startActivity(new Intent(this, DialogQueuedTimedOutActivity.class));
                app().unsubscribeFromPulse();
                break;
            case "pulse_completed":
            case "unsubscribe":
                app().unsubscribeFromPulse();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseClosed(PulseClosedEvent event) {
        logd("Pulse closed");
        if (app().getQueuedPulse() != null) {
            startActivity(new Intent(this, DialogQueuedCompletedActivity.class));
        }
        app().unsubscribeFromPulse();
    }

    /**
     * A video opens over the screen; the pulse must survive that pause.
     */
    @Subscribe
    public void onPlayVideo(OnVideoPlayClickEvent event) {
        setDontKillAblyOnPause(true);
    }
}
