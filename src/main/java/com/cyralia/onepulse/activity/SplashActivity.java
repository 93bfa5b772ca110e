/*
 * Runs the launch sequence that decides which screen follows start-up. Each connectivity report
 * starts startApp, which picks the first request: region detection when there is no user or no
 * saved base URL, otherwise the feature fetch against the saved URL. Requests go through
 * startRequest, which arms a 30-second retry. The chain runs region, features, init, access token,
 * version check and user fetch, and ends on the sections, explanation or update screen. OkHttp
 * callbacks run off the main thread, so their dialogs and navigation are posted with
 * runOnUiThread, and most navigation passes through openActivityWithDelay.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.migration.DatabaseService;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.Version;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.model.helper.VersionFactory;
import com.cyralia.onepulse.network.NetworkError;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {

    /**
     * Public log tag shared by every step of the request chain, so one log filter shows the whole
     * launch sequence.
     */
    public static final String INFINITY_SPLASH = "INFINITY_SPLASH";
    /**
     * Pause before openActivityWithDelay starts the next screen: 1500 ms, or 1.5 s.
     */
    private static final int DELAY_MILLIS = 1500;
    /**
     * Retry interval for startRequest: 30 * 1000 = 30,000 ms. If nothing cancels the timer within
     * that time, the same request is sent again.
     */
    private static final int CUSTOM_TIMEOUT = 30 * 1000;

    /**
     * mHandler and mRunnable hold the pending delayed navigation so that onDestroy can remove it.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Set in onPause and cleared in onResume. It is read when the delayed navigation fires.
     */
    private boolean isPaused;

    /**
     * Handler of the most recent retry timer. It is replaced on every startRequest, and
     * cancelRequestTimeout clears only this one.
     */
    private Handler requestHandler;
    /**
     * Request kinds for startRequest. Any other value falls through to the access-token check.
     */
    private final int DETECT_URL = 1;
    private final int GET_FEATURES = 2;
    private final int ACCESS_TOKEN = 3;

    public static Intent createIntent(final Context context)
    {
        Intent intent = new Intent(context, SplashActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setCurrentScreenEvent("APP_LAUNCH_CRASH");
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // TAG is assigned before any request is sent, and every API call below passes it as its
        // tag.
        TAG = SplashActivity.class.getSimpleName();

        createKeyHash();

        // The listener is bound to this activity, so it is removed when the activity stops. On
        // success the token is logged and saved to preferences, and nothing in the launch chain
        // waits for it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( this, new OnSuccessListener<InstanceIdResult>()
        {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult)
            {
                String instanceIdToken = instanceIdResult.getToken();
                Log.i("FCM Token", instanceIdToken);
                PreferencesHelper.saveInstanceIdToken(instanceIdToken);
            }
        });

    }

    /**
     * Both exceptions are caught and ignored, so a failed package lookup or digest never stops the
     * launch.
     */
    private void createKeyHash()
    {
        // Print out the key hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    this.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh MessageDigest is created for each certificate, so each digest starts
                // from an empty state.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Every connectivity report from the base class runs startApp again with the reported state,
     * and that restarts the chain from its first request.
     */
    @Override
    protected void onInternetConnectionChanged(boolean isInternetConnectionAvailable)
    {
        super.onInternetConnectionChanged(isInternetConnectionAvailable);

        startApp(isInternetConnectionAvailable);
    }

    /**
     * Keeps the application's user in step with user updates delivered to this screen and
     * reapplies the locale afterwards.
     */
    @Override
    protected void onUserDataUpdated( User user)
    {
        app().setUser(user);
        applyLocale();
    }

    /**
     * Sends one request of the given kind and arms a retry. Cancelling the old timer first means
     * at most one retry is pending; the new one fires after CUSTOM_TIMEOUT and calls startRequest
     * again with the same kind. For example, a DETECT_URL sent at 0 s with no answer is re-sent at
     * 30 s, 60 s and so on. Only a later startRequest, the access-token success listener or
     * onDestroy removes the timer.
     */
    private void startRequest(int requestType)
    {
        cancelRequestTimeout();

        Log.d(INFINITY_SPLASH, "startRequest " + requestType);

        switch (requestType)
        {
            case DETECT_URL:
                detectRegionUrl();
                break;

            case GET_FEATURES:
                getFeatures();
                break;

            case ACCESS_TOKEN:
            default:
                checkAccessToken();
                break;
        }

        // Retry the same request if nothing cancels the timeout
        requestHandler = new Handler();
        requestHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(INFINITY_SPLASH, "CUSTOM_TIMEOUT " + requestType);
                startRequest(requestType);
            }

        }, CUSTOM_TIMEOUT);
    }

    /**
     * The result is handled by callbackGetRegion.
     */
    private void detectRegionUrl()
    {
        app().onePulseApiClient().getRegion(TAG, callbackGetRegion);
    }

    /**
     * A true response moves on to the version request, and a false one clears the stored user data
     * and opens the explanation screen at once, without the navigation delay. Only a response
     * cancels the timer here, so if none arrives the retry sends the check again after 30 s.
     */
    private  void checkAccessToken()
    {
        OnePulseApi.checkAccessToken(TAG, new com.android.volley.Response.Listener<Boolean>()
        {
            @Override
            public void onResponse(Boolean response)
            {
                // Cancelled first so that the retry cannot re-send the check while the next step
                // is running.
                cancelRequestTimeout();

                Log.d(INFINITY_SPLASH, "init() checkAccessToken success " + response);

                Utils.logd(TAG, "check access token: " + (response ? "" : "unsuccess"));
                if (response)
                {
                    app().onePulseApiClient().getVersion(TAG, callbackGetVersion);
                }
                else
                {
                    clearUserData();
                    startActivity(ExplanationActivity.createIntent(SplashActivity.this));
                    finish();
                }
            }
        });
    }

    /**
     * Does nothing before the first request, while requestHandler is still null.
     */
    private void cancelRequestTimeout()
    {
        Log.d(INFINITY_SPLASH, "cancelRequestTimeout");

        if (requestHandler != null)
        {
            Log.d(INFINITY_SPLASH, "cancelRequestTimeout requestHandler != null");

            requestHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * internetAvailable is null when the retry dialog calls back, and then connectivity is checked
     * again here. Offline shows a dialog whose button loops back into this method. Online picks
     * the first request: with no user it is DETECT_URL even if a URL is saved; with a user and a
     * saved URL, the API URL is set and GET_FEATURES follows.
     */
    private void startApp(Boolean internetAvailable)
    {
        Boolean isInternetConnectionAvailable= (internetAvailable != null) ? internetAvailable : isInternetConnectionAvailable();

        hackFrench();

        Log.d(INFINITY_SPLASH, "startApp");

        if (!isInternetConnectionAvailable)
        {
            DialogHelper.createRetryDialog(R.string.error, R.string.the_internet_connection_appears_to_be_offline, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    startApp(null);
                }
            }, this).show();
        }
        else
        {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("device_type", "Android");

            User user = getCurrentUser();

            if (user == null)
            {
                AnalyticManager.logEvent("APP_LAUNCH_NEW", properties);
                startRequest(DETECT_URL);
            }
            else
            {
                // Only for an existing user: crash reports carry the user's id from here on.
                FirebaseCrashlytics.getInstance().setUserId(user.getId());
                app().onePulseApiClient().hook(app().userInfo(user, ""));

                AnalyticManager.logEvent("APP_LAUNCH_EXISTING", properties);

                // A saved base URL skips region detection. An empty or missing one forces
                // detection, the same as for a new user.
                String regionUrl = PreferencesHelper.restoreBaseUrl();

                if (TextUtils.isEmpty(regionUrl))
                {
                    Log.d(INFINITY_SPLASH, "detectRegionUrl");
                    startRequest(DETECT_URL);
                }
                else
                {
                    if (TextUtils.isEmpty(regionUrl))
                    {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("SplashAcitvity - attempted OnePulseApi setApiUrl attempted to be set to null"));
                    }

                    // The API base URL is set before GET_FEATURES is sent.
                    OnePulseApi.setApiUrl(regionUrl);
                    startRequest(GET_FEATURES);
                }
            }
        }
    }

    /**
     * Stores the fetched features on the application object, then continues to init.
     */
    com.android.volley.Response.Listener<Feature> responseGetFeatures = new com.android.volley.Response.Listener<Feature>()
    {
        @Override
        public void onResponse(Feature response)
        {
            Log.d(INFINITY_SPLASH, "getFeatures onResponse");

            Utils.logd(TAG, "getFeatures: " + response.toString());

            OnePulseApp onePulseApp = (OnePulseApp) getApplicationContext();
            onePulseApp.setFeature(response);
            init();
        }
    };

    /**
     * A failed feature fetch does not stop the launch. init runs just as it does on success, and
     * the application's features stay as they were.
     */
    com.android.volley.Response.ErrorListener errorResponseFeatures = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Log.d(INFINITY_SPLASH, "getFeatures onErrorResponse");

            init();
        }
    };

    private void getFeatures()
    {
        Log.d(INFINITY_SPLASH, "getFeatures");

        Utils.logd(TAG, "getting features...");
        OnePulseApi.getFeatures(TAG, responseGetFeatures, errorResponseFeatures);
    }

    /**
     * Chooses the next step from local state. A stored user who is authorized goes on to the
     * access-token check. Otherwise, data left by the old app triggers a login with its session
     * key. Otherwise the explanation screen opens after DELAY_MILLIS.
     */
    private void init()
    {
        User user = getCurrentUser();

        if (user != null && PreferencesHelper.isUserAuthorized())
        {
            Log.d(INFINITY_SPLASH, "init() applyLocale");

            applyLocale();

            logd(user.getUserJSON());

            Log.d(INFINITY_SPLASH, "init() checkAccessToken");

            startRequest(ACCESS_TOKEN);

            // Runs as soon as the token request is sent, not after its response arrives.
            AnalyticManager.segmentIdentify();
        }
        else if (DatabaseService.hasUserDataFromOldApp(this))
        {
            // A user of the old app: its session key signs it in, then init goes on as for a stored user.
            OnePulseApi.loginLskey(TAG, DatabaseService.getLskey(this), responseLoginOldApp, errorResponseLoginOldApp);
        }
        else
        {
            Log.d(INFINITY_SPLASH, "init() withoutUser");
            openActivityWithDelay(ExplanationActivity.createIntent(this));
        }
    }

    /**
     * The returned user is stored before the old database is deleted and before init runs again.
     */
    com.android.volley.Response.Listener<User> responseLoginOldApp = new com.android.volley.Response.Listener<User>()
    {
        @Override
        public void onResponse(User response)
        {
            app().setUser(response);
            // Migrated once: a later sign-out must not bring the old user back.
            deleteDatabase("onepulse.db");
            init();
        }
    };

    /**
     * A failed old-app login keeps the old database and opens the explanation screen after the
     * usual delay.
     */
    com.android.volley.Response.ErrorListener errorResponseLoginOldApp = new com.android.volley.Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            openActivityWithDelay(ExplanationActivity.createIntent(SplashActivity.this));
        }
    };

    /**
     * Starts intent after DELAY_MILLIS and then finishes this activity. If the screen is paused
     * when the delay ends, the next screen is not started, but the splash still finishes. Each
     * call replaces mHandler and mRunnable, so onDestroy removes only the latest one.
     */
    private void openActivityWithDelay(final Intent intent)
    {
        mHandler = new Handler();
        mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!isPaused)
                {
                    startActivity(intent);
                }
                finish();
            }
        };
        mHandler.postDelayed(mRunnable, DELAY_MILLIS);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused = false;
    }

    /**
     * Removes both timers, so neither a retry request nor a delayed navigation runs after the
     * activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        cancelRequestTimeout();
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void hackFrench()
    {
    }

    /**
     * Handles the region response on an OkHttp worker thread. Transport failures and any throwable
     * from reading or parsing are reported to Crashlytics and shown in an error dialog. A
     * non-success status becomes a dialog built from NetworkError.
     */
    Callback callbackGetRegion = new Callback()
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            String error = String.format("SplashActivity getRegion response error:%s", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(new Throwable(error));

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showErrorDialog(e.getMessage());
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            try
            {
                Log.d(INFINITY_SPLASH, "detectRegionUrl onResponse");

                // The body is read once, before the status check, so the same text feeds either
                // the region parser or the error handler. An OkHttp body can be consumed only
                // once.
                String jsonData = response.body().string();
                if (response.isSuccessful())
                {
                    Region region = RegionFactory.create(jsonData);

                    String url = region.getBaseUrl();

                    // An empty base URL is reported but not saved. The chain still moves on to
                    // GET_FEATURES with whatever API URL was set before.
                    if (TextUtils.isEmpty(url))
                    {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("SplashAcitvity - attempted OnePulseApi setApiUrl attempted to be set to null"));
                    }
                    else
                    {
                        app().setRegion(region);
                        PreferencesHelper.saveBaseUrl(url);
                        OnePulseApi.setApiUrl(url);
                    }

                    // startRequest creates a Handler on the calling thread's looper, so it has to
                    // run on the main thread rather than this worker.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            startRequest(GET_FEATURES);
                        }
                    });
                }
                else
                {
                    // The DETECT_URL timer is not cancelled on this path, so the region request is
                    // still re-sent when the timer fires.
                    final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(jsonData, getApplicationContext());
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProgressDialog();
                            showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), true);
                        }
                    });
                }
            }
            catch (Throwable error)
            {
                error.printStackTrace();

                final String errorMessage = String.format("SplashActivity getRegion response error:%s", error.getMessage());

                FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMessage));
                app().onePulseApiClient().hook(errorMessage);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showErrorDialog(error.getMessage());
                    }
                });
            }
        }
    };

    /**
     * Subscribers to UpdateUserDetailsEvent get true after the user is stored and false on a
     * transport failure. A non-success status or a parse error posts no event.
     */
    Callback callbackGetUser = new Callback()
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            EventBus.getDefault().post( UpdateUserDetailsEvent.newBuilder().setUserGettingSucceed( false ).build() );

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showErrorDialog(null, e.getMessage(), getString(R.string.ok), true);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            try
            {
                String jsonData = response.body().string();

                if (response.isSuccessful())
                {
                    final User user = UserFactory.create(jsonData);
                    Utils.logd(TAG, "Updated user: " + user.getUserJSON());

                    app().setUser(user);

                    EventBus.getDefault().post( UpdateUserDetailsEvent.newBuilder().setUserGettingSucceed( true ).build() );

                    AnalyticManager.segmentIdentify();

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Posted to the main thread because openActivityWithDelay creates its
                            // Handler on the calling thread.
                            openActivityWithDelay(SectionsActivity.createIntent(SplashActivity.this));
                        }
                    });

                    // Runs on the worker thread, after the navigation has been posted.
                    updateUserData(user);
                }
                else
                {
                    final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(jsonData, getApplicationContext());
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProgressDialog();
                            showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), true);
                        }
                    });
                }
            }
            catch (Throwable error)
            {
                // Failures here are logged and reported, then shown in an error dialog.
                error.printStackTrace();

                String errorMessage = app().userError(getCurrentUser(), Log.getStackTraceString(error));
                app().onePulseApiClient().hook(errorMessage);

                Timber.e(errorMessage);
                FirebaseCrashlytics.getInstance().recordException(error);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showErrorDialog(null, error.getMessage(), getString(R.string.ok), true);
                    }
                });
            }
        }
    };

    /**
     * Gates entry on a minimum app version. A negative versionCompare(appVersionNumber,
     * minAppVersion) opens the update screen and no user fetch is made. Zero or positive goes on
     * to getUser. A transport failure or a JSONException skips the check and also fetches the
     * user, so an unreachable version endpoint does not block the launch.
     */
    Callback callbackGetVersion = new Callback()
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            app().onePulseApiClient().getUser(TAG, callbackGetUser);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            try
            {
                    final String jsonData = response.body().string();
                    if (response.isSuccessful())
                    {
                        Version version = VersionFactory.create(jsonData);
                        Utils.logd(TAG, "Version: " + version.getVersionJSON());

                        String minAppVersion = version.getAppVersion();
                        String appVersionNumber = app().getVersionNumber();

                        // Starts at 0, so a missing version on either side counts as equal and
                        // never forces an update.
                        int responseCodeFromCompare = 0;
                        if (!TextUtils.isEmpty(minAppVersion) && !TextUtils.isEmpty(appVersionNumber))
                        {
                            responseCodeFromCompare = versionCompare(appVersionNumber, minAppVersion);
                        }

                        if (responseCodeFromCompare < 0)
                        {
                            Log.d("SPLASH", "appVersionNumber is less than minAppVersion");
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    openActivityWithDelay(new Intent(SplashActivity.this, AppUpdateActivity.class));
                                }
                            });
                        }
                        else
                        {
                            app().onePulseApiClient().getUser(TAG, callbackGetUser);
                            if (responseCodeFromCompare > 0)
                            {
                                Log.d("SPLASH", "appVersionNumber is greater than minAppVersion");
                            }
                            else
                            {
                                Log.d("SPLASH", "appVersionNumber is equal to minAppVersion");
                            }
                        }
                    }
                    else
                    {
                        // A non-success status shows the error dialog and ends the chain here.
                        // Unlike a transport failure, it does not fall back to getUser, and the
                        // access-token step has already cancelled the retry timer.
                        final NetworkError networkError = app().onePulseApiClient().apiResponseErrorHandling(jsonData, getApplicationContext());
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissProgressDialog();
                                showErrorDialog(networkError.getErrorTitle(), networkError.getErrorMessage(), networkError.getErrorCta(), true);
                            }
                        });
                    }
            }
            catch (JSONException error)
            {
                error.printStackTrace();
                app().onePulseApiClient().getUser(TAG, callbackGetUser);
            }
        }
    };
}
