/*
 * Runs the app's main tabbed screen: a pager of section pages (pulses, activity, an optional
 * groups page and profile) under an icon tab bar, plus a profile header with avatar and name. init
 * builds the pager, and its page-change listener decides, from isShowGroups and the page index,
 * which header controls, badges and app-bar behaviour are active. Work reaches the pages through
 * EventBus posts (UpdateFeed, PulseDeepLinkEvent, OnBackPressedEvent, CheckGroupsBarPreferences),
 * and results come back through subscribed events: Ably messages, user refreshes and the avatar
 * upload service. Changing the avatar goes from the camera button's reveal panel to a permission
 * check, then a picker or camera, onActivityResult, ProfileImageService and finally
 * UpdateProfileImageEvent. isAvatarUpdating ties that flow to onResume, so returning from the
 * picker does not trigger an extra user reload.
 */
package com.cyralia.onepulse.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.SectionsPagerAdapter;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.behaviour.FeedBehaviour;
import com.cyralia.onepulse.events.CheckGroupsBarPreferences;
import com.cyralia.onepulse.events.OnBackPressedEvent;
import com.cyralia.onepulse.events.PulseDeepLinkEvent;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.events.UpdateProfileImageEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.TabImage;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.network.ProfileImageService;
import com.cyralia.onepulse.other.PermissionUtil;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.CameraUtils;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.IconTabLayout;
import com.cyralia.onepulse.view.LockableViewPager;
import com.cyralia.onepulse.view.MainAppBar;
import com.cyralia.onepulse.view.StripedProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ably.lib.types.Message;
import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SectionsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ScanCodeListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.appbar)
    MainAppBar appbar;

    @BindView(R.id.container)
    LockableViewPager mViewPager;

    @BindView(R.id.tabLayout)
    IconTabLayout tabLayout;

    @BindView(R.id.progressBar)
    StripedProgressBar progressBar;

    @BindView(R.id.userImage)
    CircleImageView userImage;

    @BindView(R.id.userName)
    TextView userName;

    /**
     * Avatar size in pixels from a dimension resource; it is the size requested for the avatar URL
     * and also a factor in the header scroll maths.
     */
    @BindDimen(R.dimen.user_profile_image_size)
    int user_profile_image_size;

    @BindView(R.id.cameraBtn)
    View cameraBtn; // Camera button
    @BindView(R.id.cancelCameraBtn)
    View cancelCameraBtn; // Camera cancel button
    @BindView(R.id.codeBtn)
    ImageButton codeBtn; // Code enter button

    @BindView(R.id.textAvatarPrivacyPolicy)
    TextView textAvatarPrivacyPolicy;

    @BindView(R.id.updateAvatarView)
    View updateAvatarView; // upperside view with galery, camera, x

    @BindView(R.id.codeInputView)
    View codeInputView;

    @BindView(R.id.codeInputEditText)
    EditText codeInputEditText;

    @BindView(R.id.textCodeInputHelp)
    TextView textCodeInputHelp;

    @BindView(R.id.mainLayout)
    View mainLayout;

    /**
     * Taken from the pager's CoordinatorLayout params in init and kept here so page changes can
     * detach and reattach it; it stays null if the layout declares no behaviour.
     */
    private FeedBehaviour behaviour;

    /**
     * Request codes that onActivityResult (gallery, photo, barcode) and onRequestPermissionsResult
     * (camera, read external) use to tell results apart.
     */
    public static final int REQUEST_GALLERY = 4;
    public static final int REQUEST_TAKE_PHOTO = 5;
    private static final int REQUEST_CAMERA = 6;
    private static final int REQUEST_READ_EXTERNAL = 7;

    /**
     * True when there is no feature object or the feature enables groups. It makes four tabs
     * instead of three, which moves the profile tab from index 2 to index 3.
     */
    private boolean isShowGroups;

    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Set just before leaving for the gallery or camera and set again in onActivityResult, which
     * runs before onResume; onResume then skips askForUser once and resets the flag.
     */
    private boolean isAvatarUpdating;

    /**
     * Last scale applied to the avatar view, so it can be applied again after an asynchronous
     * image load swaps the bitmap.
     */
    private float avatarScale;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static final String START_PAGE_POSITION = "START_PAGE_POSITION";
    /**
     * True for 2000 ms after the first back press on a non-groups tab; a second press in that
     * window exits.
     */
    private boolean doubleBackToExitPressedOnce; // For back double click to exit

    /**
     * Holds the reveal created by onCameraClick; onCancelCameraBtn reverses it, so it must be set
     * before that method runs.
     */
    private SupportAnimator animator; // This animator will be used to show and hide module for selecting avatar image(Take Photo, Select from gallery, cancel)
    /**
     * Set in init so the first onResume shows the cached user with setUserData instead of calling
     * askForUser; cleared after that first use.
     */
    private boolean skipGettingUser;

    /**
     * NEW_TASK together with CLEAR_TASK starts a fresh task with this screen as its root, removing
     * any activities already in the task.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, SectionsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    /**
     * The data_token extra makes init run the pulse enrol flow as soon as the screen is created.
     */
    public static Intent createIntent(Context context, String dataToken) {
        Intent intent = new Intent(context, SectionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("data_token", dataToken);
        return intent;
    }

    /**
     * Reuses the first overload, so it has the same task flags; init reads the page index at its
     * end and falls back to page 0.
     */
    public static Intent createIntent(Context context, int startPagePosition) {
        Intent intent = createIntent(context);
        intent.putExtra(START_PAGE_POSITION, startPagePosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is used for logging and is also passed to the API calls as their request tag.
        TAG = SectionsActivity.class.getSimpleName();
        setContentView(R.layout.activity_sections);
        // Binding must come before init, because init reads the pager, tab bar and header views.
        ButterKnife.bind(this); // Bind perform findViewById method inside, so no need to call it manually

        init();
        // Runs after init so the page switch made for a pulse deep link overrides the start page
        // that init selected.
        checkDeepLinkData();
        firebaseRemoteConfig();
    }

    /**
     * Sets the default IAF_enabled to false and starts an asynchronous fetch; a cached result
     * younger than cacheExpiration seconds is reused instead of a network call.
     */
    private void firebaseRemoteConfig() {
        /////////////////Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set the default in app values
        Map<String, Object> defaultValues = new HashMap<>();
        defaultValues.put("IAF_enabled", false);
        mFirebaseRemoteConfig.setDefaults(defaultValues);

        // 3600 s is one hour, so fetches made within an hour of the last one are answered from the
        // cache.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Task listeners added without an executor run on the main thread once the fetch
        // completes.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();

                        boolean isEnabled = mFirebaseRemoteConfig.getBoolean("IAF_enabled");
                        System.out.println();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error fetching config: " + e.getMessage());
                        // After a failed fetch, getBoolean gives the last activated value, or
                        // false from the defaults if nothing was ever activated.
                        boolean isEnabled = mFirebaseRemoteConfig.getBoolean("IAF_enabled");
                        System.out.println();
                    }
                });
    }

    /**
     * Consumes a stored deep link. A pulse code takes priority over a group code, and the stored
     * data is cleared before the user check, so a link is used at most once even when no one is
     * logged in.
     */
    private void checkDeepLinkData() {
        final String pulseCode = PreferencesHelper.getDeepLinkDataPulseCode();
        if (pulseCode != null) {
            mViewPager.setCurrentItem(0);
            PreferencesHelper.clearDeepLinkData();
            final User user = getCurrentUser();
            if (user == null) {
                Log.d(TAG, "No user object - not logged in. Returning");
                return;
            }
            // The pulse event is posted after 1000 ms, or after 4000 ms when the display name is
            // "Guest"; in both cases the pulses page is selected first.
            long delay = 1000;
            if (user.getDisplayName(getApplicationContext()).equals("Guest")) {
                delay = 4000;
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    EventBus.getDefault().post(new PulseDeepLinkEvent(pulseCode));
                }
            }, delay);

        } else {
            final String groupCode = PreferencesHelper.getDeepLinkDataGroupCode();
            if (groupCode != null) {
                PreferencesHelper.clearDeepLinkData();
                final User user = getCurrentUser();
                if (user == null) {
                    Log.d(TAG, "No user object - not logged in. Returning");
                    return;
                }

                // When the group join succeeds, the activity badge is set to 1 and the pager
                // animates to page 1; errors are ignored without feedback.
                OnePulseApi.joinGroup(TAG, groupCode,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                tabLayout.setUnViewedActivitiesCount(1);
                                mViewPager.setCurrentItem(1, true);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
            }
        }
    }

    /**
     * Passes the request to the scroll behaviour; does nothing when the layout has none.
     */
    public void showAppBar(boolean show) {
        if (this.behaviour != null) {
            this.behaviour.showAppBar(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // On the groups tab the toolbar Up button is sent to the groups page as
        // OnBackPressedEvent, the same way onBackPressed handles it; everything else uses the
        // default handling.
        if (id == android.R.id.home && isShowGroups && tabLayout.getCurrentPosition() == 2) {
            EventBus.getDefault().post(new OnBackPressedEvent());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // Decides once, before the adapter and tab icons are built, whether a groups page exists;
        // both of those depend on it.
        isShowGroups = getFeature() == null || getFeature().isShowGroups();

        // setup toolbar
        skipGettingUser = true;
        setSupportActionBar(toolbar);
        appbar.setProgressBar(progressBar);
        // The cast requires the pager's layout behaviour to be a FeedBehaviour; a null behaviour
        // passes through as null.
        this.behaviour = (FeedBehaviour) ((CoordinatorLayout.LayoutParams) mViewPager.getLayoutParams()).getBehavior();

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, isShowGroups, getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setScrollingEnabled(false);
        mViewPager.setAdapter(sectionsPagerAdapter);
        // Setting the limit to the page count keeps every page in memory instead of recreating it
        // when it goes off-screen.
        mViewPager.setOffscreenPageLimit(sectionsPagerAdapter.getCount());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page switch cancels pending Volley requests tagged "user".
                MyVolley.getRequestQueue().cancelAll("user");
                if (tabLayout.getCurrentPosition() == 0) {
                    showAppBar(true);
                }

                // The striped progress bar shows only on page 0; it becomes INVISIBLE rather than
                // GONE, so the layout does not shift.
                progressBar.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                String pageTitle = sectionsPagerAdapter.getPageTitle(position).toString();
                setTitleForActionBar(pageTitle);

                ((CoordinatorLayout.LayoutParams) mViewPager.getLayoutParams()).setBehavior(position == (isShowGroups ? 0 : 0) ? behaviour : null);

                // The profile header views appear only on the last tab: index 3 with groups and
                // index 2 without.
                showExtraProfileViews(isShowGroups ? position == 3 : position == 2);

                // Show back button only in groups view
                if (isShowGroups && position == 2) {
                    EventBus.getDefault().post(new CheckGroupsBarPreferences());
                } else {
                    showBackButton(false);
                }

                // Must run after showExtraProfileViews, which always hides the code button; it is
                // shown again here on the pulses and groups tabs.
                if (position == 0 || (isShowGroups && position == 2)) {
                    codeBtn.setVisibility(View.VISIBLE);
                } else {
                    codeBtn.setVisibility(View.INVISIBLE);
                }
                // Opening a tab that has a badge clears the count and posts UpdateFeed with that
                // tab's index, so its page reloads; with no badge, nothing is reloaded.
                if (position == 0) {
                    if (tabLayout.getUnViewedPulsesCount() > 0) {
                        tabLayout.setUnViewedPulsesCount(0); // Remove button which shows count of new pulses
                        /// Make new request which get new pulses
                        EventBus.getDefault().post(new UpdateFeed(0));
                    }
                } else if (position == 1) {
                    if (tabLayout.getUnViewedActivitiesCount() > 0) {
                        tabLayout.setUnViewedActivitiesCount(0); // Remove button which shows count of new activities
                        /// Make new request which get new activities
                        EventBus.getDefault().post(new UpdateFeed(1));
                    }
                    AnalyticManager.logEvent("USER_ACTIVITY_FEED_VIEW", new HashMap<>());
                } else if ((isShowGroups && position == 3) || (!isShowGroups && position == 2)) {
                    if (tabLayout.getUnreadMessagesCount() > 0) {
                        tabLayout.setUnreadMessagesCount(0);
                        EventBus.getDefault().post(new UpdateFeed(isShowGroups ? 3 : 2));
                    }
                    if (getCurrentUser() != null && !getCurrentUser().isGuest()) {
                        askForUser();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setupWithViewPager(mViewPager);
        // The icon list order must match the adapter's page order, since icons are assigned to
        // tabs by position.
        tabLayout.setIconsForTabs(R.layout.item_section_tab_view, R.id.image, getImagesForTabs());

        if (getCurrentUser() != null) {
            // Seeds the activity badge from the stored user's notification count; later values
            // come from Ably messages.
            tabLayout.setUnViewedActivitiesCount(getCurrentUser().getNotificationCount());
        }

        // If started from a deep link (over pulse URL)
        if (getIntent() != null && getIntent().hasExtra("data_token")) { // If started from deep link
            final String dataToken = getIntent().getStringExtra("data_token");
            showProgressDialog();
            OnePulseApi.enrolPulse(TAG, dataToken, new Response.Listener<PulseEnrol>() {
                @Override
                public void onResponse(final PulseEnrol pulseEnrol) {
                    OnePulseApi.getPulse(TAG, dataToken, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The pulse details sit under the "pulse" key of the response.
                            PulseFeedItem item = new PulseFeedItem().parse(response.optJSONObject("pulse"));
                            continuePulseAnswering(item, pulseEnrol);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            continuePulseAnswering(null, pulseEnrol);
                        }
                    });
                }
            }, getDefaultErrorListener());
        }

        // When the start page is 0, setCurrentItem does not change the item, so onPageSelected
        // does not fire and the title has to be set here.
        mViewPager.setCurrentItem(getIntent().getIntExtra(START_PAGE_POSITION, 0));
        if (mViewPager.getCurrentItem() == 0) { // First page
            String pageTitle = sectionsPagerAdapter.getPageTitle(0).toString();
            setTitleForActionBar(pageTitle);}
    }

    // Called once the pulse enrolment is known, with the pulse details if they could be loaded.
    private void continuePulseAnswering(PulseFeedItem pulseFeedItem, PulseEnrol pulseEnrol) {
        dismissProgressDialog();

        // With a null item, which means getPulse failed, the enrolment is forwarded without pulse
        // details or title.
        if (pulseFeedItem != null) {
            pulseEnrol.setPulseFeedItem(pulseFeedItem);
            pulseEnrol.setPulseTitle(pulseFeedItem.getTitle());
        }

        if (pulseEnrol.getQueueStatus().equals("queued")) {
            PulseEnrolQueuedActivity.PulseQueuedIntentBuilder builder = new PulseEnrolQueuedActivity.PulseQueuedIntentBuilder();
            pulseEnrol.setQueueStatus("queued");
            builder.setEnrol(pulseEnrol);
            startActivity(builder.build(this));
        } else {
            PulseEnrolActivity.PulseIntentBuilder builder = new PulseEnrolActivity.PulseIntentBuilder();
            boolean showQuestions = !pulseEnrol.getPreQualifyingQuestions().isEmpty();
            builder.setEnrol(pulseEnrol).setShowPrequalifying(showQuestions);
            // Launch the activity
            startActivity(builder.build(this));
        }
    }

    /**
     * Guests and a missing user both count as guests, so the camera button stays hidden for them.
     * The code button is always hidden here, and the onPageSelected caller shows it again where
     * needed.
     */
    private void showExtraProfileViews(boolean visible) {

        // No one can change avatar if haven't logged in
        boolean isGuest = getCurrentUser() != null ? getCurrentUser().isGuest() : true;

        cameraBtn.setVisibility(visible && !isGuest ? View.VISIBLE : View.INVISIBLE);
        codeBtn.setVisibility(View.INVISIBLE);

        userName.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        userImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // The privacy text is rebuilt on every call, so a locale change shows up on the next page
        // switch.
        setupTermsView(textAvatarPrivacyPolicy);
    }

    /**
     * Loads the avatar at the profile image size; an empty URL falls back to the placeholder
     * drawable. In both cases the stored scale is reapplied, and a failed load leaves the current
     * image as it is.
     */
    private void getAndSetUserAvatar(final User user) {
        String avatarUrl = user.getAvatar().getUrl(user_profile_image_size);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageUtils.loadImage(SectionsActivity.this, avatarUrl, userImage, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {
                    setAvatarScale(SectionsActivity.this.avatarScale);
                }

                @Override
                public void onFail() {
                }
            });
        } else {
            userImage.setImageResource(R.drawable.profile_photo);
            setAvatarScale(avatarScale);
        }
    }

    /**
     * Returns four icons with groups and three without, in page order: pulses, activity, optional
     * groups, profile.
     */
    private ArrayList<TabImage> getImagesForTabs() {
        ArrayList<TabImage> images = new ArrayList<>();
        images.add(new TabImage(R.drawable.icpulsesactive, R.drawable.icpulsesnormal));
        images.add(new TabImage(R.drawable.icactivityactive, R.drawable.icactivitynormal));
        if (isShowGroups) {
            images.add(new TabImage(R.drawable.ictvactive, R.drawable.ictvnormal));
        }
        images.add(new TabImage(R.drawable.icprofileactive, R.drawable.icprofilenormal));
        return images;
    }

    /**
     * Moves the name and shrinks the avatar as the header scrolls. With a size of 100 px and 75
     * percent, scrollX = 25*2*150/100 = 75 px; at 50 percent or less it is clamped to 0. Values of
     * 0 or below are ignored, and values above 110 return before anything changes.
     */
    public void changeProfileUIElementsPositionsDependsOnScroll(float thisScrollPercentage) {
        if (thisScrollPercentage > 0) {
            float scrollX = (thisScrollPercentage - 50) * 2 * (user_profile_image_size + (user_profile_image_size / 2)) / 100;
            scrollX = scrollX < 0 ? 0 : scrollX;
            if (thisScrollPercentage > 110) {
                return;
            }

            userName.setTranslationX(scrollX);

            // With a size of 100 px, 85 percent gives (5/10)*100/100 = 0.5; the result is clamped,
            // so 80 percent or less hides the avatar (0) and 90 percent or more shows it at full
            // size (1).
            float scale = (thisScrollPercentage - 80) / 10 * user_profile_image_size / 100;
            float imageScale = scale > 1 ? 1 : scale < 0 ? 0 : scale; // max 1f min 0
            setAvatarScale(imageScale);
        }
    }

    /**
     * Records the scale only when the view exists, so avatarScale always matches what was last
     * drawn.
     */
    private void setAvatarScale(float imageScale) {
        if (userImage != null) {
            userImage.setScaleX(imageScale);
            userImage.setScaleY(imageScale);
            avatarScale = imageScale;
        }
    }

    /**
     * Fills the header from the cached user. Experience points of exactly "0" collapse the
     * progress bar, while any other value shows it in its default state and hides the app bar;
     * afterwards the behaviour refreshes its first list item.
     */
    private void setUserData() {
        final User user = getCurrentUser();
        if (user != null) {
            userName.setText(user.getDisplayName(this));
            userName.setSelected(true);
            getAndSetUserAvatar(user);
            progressBar.applyDataFrom(user);
            if (user.getExpPoints().equals("0")) {
                appbar.setCollapsedProgressBarState();
            } else {
                appbar.setDefaultProgressBarState();
                showAppBar(false);
            }

            if (this.behaviour != null) {
                this.behaviour.updateFirstListItem();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the configuration locale differs from the user's, the locale is applied and the
        // activity is recreated; recreate only schedules the restart, so the rest of this method
        // still runs.
        if (!getBaseContext().getResources().getConfiguration().locale.equals(Utils.getUserLocale(getCurrentUser()))) {
            logd("Somethings wrong with locale. Applying user's locale");
            applyLocale();
            recreate(); // restarts activity
        } else {
            logd("Locale is correct. Continue");
        }

        // Re-reads the groups feature so the tab bar reflects it after returning from other
        // screens.
        isShowGroups = getFeature() == null || getFeature().isShowGroups();
        tabLayout.setShowGroups(isShowGroups);
        // onResume called when we go back from other activities too, so we need to update all views (header for example)
        Log.d(TAG, "onResume: is updating avatar = " + isAvatarUpdating);
        // The first resume shows the cached user; later resumes fetch the user again, unless the
        // screen is returning from the avatar picker or camera.
        if (skipGettingUser) {
            skipGettingUser = false;
            setUserData();
        } else if (!isAvatarUpdating) {
            askForUser();
        }

        // Reset on every resume, so the avatar flag suppresses at most one reload.
        isAvatarUpdating = false;
    }

    /**
     * The default EventBus thread mode delivers on the posting thread, which may be a background
     * thread, so the UI work is moved to the main thread.
     */
    @Subscribe
    public void onEvent(UpdateUserDetailsEvent event) {
        logd(TAG, "UpdateUserDetailsEvent " + event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                setUserData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((OnePulseApp) getApplication()).disconnectAbly();
    }

    //************* Handle Ably Messages
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessage(Message message) {
        Utils.logd("Ably", "message.toString() " + message.toString());
        final JsonObject data = (JsonObject) new JsonParser().parse(message.data.toString());
        switch (message.name) {
            case "pulse_received":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int notificationCount = data.getAsJsonPrimitive("pulse_count").getAsInt();
                        // Away from the pulses tab the badge shows the count; on the pulses tab a
                        // positive count instead clears the badge and reloads the feed directly.
                        if (tabLayout.getCurrentPosition() != 0) {
                            tabLayout.setUnViewedPulsesCount(notificationCount);
                        } else if (notificationCount > 0) {
                            tabLayout.setUnViewedPulsesCount(0); // Remove button which shows count of new pulses
                            /// Make new request which get new pulses
                            EventBus.getDefault().post(new UpdateFeed(0));
                        }
                    }
                });
                break;

            case "notification_received":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int notificationCount = data.getAsJsonPrimitive("notification_count").getAsInt();
                        // Same rule as for pulses, applied to the activity tab at index 1 and the
                        // notification_count field.
                        if (tabLayout.getCurrentPosition() != 1) {
                            tabLayout.setUnViewedActivitiesCount(notificationCount);
                        } else if (notificationCount > 0) {
                            tabLayout.setUnViewedActivitiesCount(0); // Remove button which shows count of new activities
                            /// Make new request which get new activities
                            EventBus.getDefault().post(new UpdateFeed(1));
                        }
                    }
                });
                break;
        }
    }
    //************End Handle Ably Messages

    // *************************** EVENT *****************
    @OnClick(R.id.textCodeInputHelp)
    public void openLPInfo() {
        startActivity(LPInfoActivity.createIntent(this));
    }

    /**
     * Sets the privacy policy text with the link part highlighted
     */
    private void setupTermsView(TextView textView) {
        String fullText = getString(R.string.profile_pic_privacy_policy);
        String linkText = getString(R.string.privacy_policy);

        fullText = String.format(fullText, linkText);

        Spannable spanText = new SpannableString(fullText);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.aquamarine)), fullText.indexOf(linkText), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spanText);
    }

    @OnClick(R.id.textAvatarPrivacyPolicy)
    public void privacyPolicy() {
        Region region = PreferencesHelper.restoreRegion();
        // The region's privacy URL is used only when a region with terms exists; otherwise a fixed
        // fallback link is opened.
        String url = region != null && region.getTerms() != null ? region.getPrivacyPolicyUrl() : "https://www.surveyapp.example/privacy";
        Utils.openLink(this, url);
    }

    @OnClick(R.id.cameraBtn) // Show camera view on profile header
    public void onCameraClick(final View view) {
        // The button stays disabled until the reverse animation in onCancelCameraBtn ends, which
        // prevents a second reveal while the panel is open.
        cameraBtn.findViewById(R.id.cameraBtn).setEnabled(false);
        int cx = (view.getLeft() + view.getRight()) / 2;
        int cy = (view.getTop() + view.getBottom()) / 2;

        // The radius reaches the panel corner farthest from the button centre; for a 400x200 panel
        // with the centre at (350,100), dx = 350, dy = 100, and the radius is about 364 px.
        int dx = Math.max(cx, updateAvatarView.getWidth() - cx);
        int dy = Math.max(cy, updateAvatarView.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);

        updateAvatarView.setVisibility(View.VISIBLE);

        animator =
                ViewAnimationUtils.createCircularReveal(updateAvatarView, cx, cy, 0, finalRadius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(650);
        if (animator.isStarted()) {
            animator.cancel();
        }
        animator.start();
    }

    @OnClick(R.id.codeBtn)
    public void onCodeBtnClick(View v) {
        codeInputEditText.setText("");
        int joinPulseRes = getResources().getIdentifier("close", "drawable", getPackageName());

        // If codeInputView visible (that mean that inside the screen we have edit text view, so this is hide editor and show registration view(join to this pulse) )
        if (codeInputView.getVisibility() == View.VISIBLE) {
            hideCodeInputView();
        } else {
            codeInputView.setVisibility(View.VISIBLE);
            codeBtn.setImageResource(joinPulseRes);

            if (tabLayout.getCurrentPosition() == 0) {
                textCodeInputHelp.setText(R.string.enter_pulse_code_help);
                codeInputEditText.setHint(R.string.enter_pulse_code);
                setTitleForActionBar(getString(R.string.join_pulse));
            } else {
                textCodeInputHelp.setText(R.string.enter_group_code_help);
                codeInputEditText.setHint(R.string.code_unlock_hint);
                setTitleForActionBar(getString(R.string.join_a_group));
            }
            codeInputEditText.requestFocus();
            KeyboardHelper.showSoftKeyboard(getApplicationContext(), codeInputEditText);

            codeInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only IME_ACTION_DONE is consumed; other actions return false and keep the
                    // keyboard's default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        codeInputEditText.clearFocus();
                        KeyboardHelper.hideSoftKeyboard(v.getContext(), v);
                        String data = codeInputEditText.getText().toString();
                        if (TextUtils.isEmpty(data)) {
                            Utils.logd(TAG, "empty input");
                            hideCodeInputView();
                        } else {
                            Utils.logd(TAG, codeInputEditText.getText().toString());
                            // On the pulses tab the code is posted as PulseDeepLinkEvent, the same
                            // event a pulse link produces; other tabs send it as a group join
                            // code.
                            if (tabLayout.getCurrentPosition() == 0) { // If status bar view
                                hideCodeInputView();
                                EventBus.getDefault().post(new PulseDeepLinkEvent(data)); // Emulate we open app over Pulse Link and start pulse immediately
                            } else {
                                showProgressDialog();
                                OnePulseApi.joinGroup(TAG, codeInputEditText.getText().toString(),
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                dismissProgressDialog();
                                                hideCodeInputView();
                                                // A successful join shows a confirmation dialog and
                                                // sets the activity badge to 1 without changing the
                                                // tab.
                                                tabLayout.setUnViewedActivitiesCount(1);
                                                showDialog(getResources().getString(R.string.group_joined_alert_header), getResources().getString(R.string.group_joined_alert_msg), getResources().getString(R.string.group_joined_alert_btn));
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                dismissProgressDialog();
                                                hideCodeInputView();
                                                errorDefaultActions(error);
                                            }
                                        });
                            }
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        // Toolbar stuff
        toolbar.setTitleTextAppearance(getApplicationContext(), getResources().getIdentifier("ToolbarTitleStyle", "style", getPackageName()));
        AppBarLayout.LayoutParams toolbarLp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        ViewGroup.LayoutParams inputBarLp = codeInputView.getLayoutParams();
        Utils.logd(TAG, toolbarLp.toString());
        Utils.logd(TAG, inputBarLp.toString());
    }

    /**
     * Puts back the "join_pulse" icon and the tab title; any tab other than 0 gets the groups
     * title.
     */
    private void hideCodeInputView() {
        codeInputEditText.clearFocus();
        KeyboardHelper.hideSoftKeyboard(getApplicationContext(), codeInputEditText);
        int joinPulseRes = getResources().getIdentifier("join_pulse", "drawable", getPackageName());
        codeInputView.setVisibility(View.INVISIBLE);
        codeBtn.setImageResource(joinPulseRes);
        if (tabLayout.getCurrentPosition() == 0) {
            setTitleForActionBar(getString(R.string.pulses));
        } else {
            setTitleForActionBar(getString(R.string.groups));
        }
    }

    @OnClick(R.id.cancelCameraBtn) // Hide camera view on profile header
    public void onCancelCameraBtn(View view) {

        // Requires this.animator from an earlier onCameraClick; its reverse closes the panel, and
        // when it ends the camera button is enabled again and the panel hidden.
        SupportAnimator animator = this.animator.reverse();

        animator.addListener(new SupportAnimator.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd() {
                super.onAnimationEnd();
                cameraBtn.findViewById(R.id.cameraBtn).setEnabled(true);
                updateAvatarView.setVisibility(View.INVISIBLE);
            }
        });
        if (animator.isStarted()) {
            animator.cancel();
        }
        animator.start();
    }

    @OnClick(R.id.galleryBtn) // Add avatar from library
    public void addAvatarFromLibrary(View v) {
        // Closes the reveal panel before the permission check, so it is closed whether the picker
        // or the permission dialog follows.
        onCancelCameraBtn(cancelCameraBtn); // Hide panel

        // If we don't have read external permission we need to ask, otherwise we show picker
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            logd(TAG, "READ_EXTERNAL_STORAGE permission has already been granted.");
            Intent i;
            // API 19 and above use ACTION_OPEN_DOCUMENT; older versions use ACTION_GET_CONTENT.
            // Both are limited to openable images.
            if (Build.VERSION.SDK_INT >= 19) {
                // code for devices from level 19 on
                i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                // code for devices less than android 4.4
                i = new Intent(Intent.ACTION_GET_CONTENT);
            }
            i.setType("image/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            isAvatarUpdating = true;
            startActivityForResult(Intent.createChooser(i, getString(R.string.select_picture)), REQUEST_GALLERY);
        }
    }

    @OnClick(R.id.photoBtn) // Take photo for profile avatar
    public void takePhoto(View v) {
        onCancelCameraBtn(cancelCameraBtn); // Hide panel

        // Check if the service permission has been granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            logd(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            // CameraUtils.getPhotoIntent can throw IOException, which is shown as a long toast; a
            // device with no app able to handle the intent gets a short toast.
            try {
                final Intent i = CameraUtils.getPhotoIntent(this);
                if (i.resolveActivity(getPackageManager()) != null) {
                    logd(TAG, "Starting camera app");
                    isAvatarUpdating = true;
                    startActivityForResult(i, REQUEST_TAKE_PHOTO);
                } else {
                    Toast.makeText(this, R.string.you_dont_have_camera_app, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests the Camera permission.
     */
    private void requestCameraPermission() {
        logd(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Camera or storage permission has NOT been granted. Requesting permissions.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
        }
    }

    /**
     * Requests the STORAGE permission.
     */
    private void requestStoragePermission() {
        logd(TAG, "Read external storage permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage permission has NOT been granted. Requesting permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_EXTERNAL);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // On a grant the original action runs again with takePhoto or addAvatarFromLibrary; on a
        // denial a short snackbar appears. Unknown request codes are passed to the parent class.
        if (requestCode == REQUEST_CAMERA) {
            logd(TAG, "Received response for Camera permission request.");

            // Check if the required permissions have been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Camera permission has been granted, photo can be taken
                takePhoto(cameraBtn);

            } else {
                logd(TAG, "Contacts permissions were NOT granted.");
                Snackbar.make(mainLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else if (requestCode == REQUEST_READ_EXTERNAL) {
            logd(TAG, "Received response for Read external permission request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Storage permission has been granted, gallery can be opened
                addAvatarFromLibrary(null);

            } else {
                logd(TAG, "Contacts permissions were NOT granted.");
                Snackbar.make(mainLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logd("onActivityResult");

        // A scanned code is sent only when the result code equals CommonStatusCodes.SUCCESS and
        // the "Barcode" extra exists; when the join succeeds, the activity badge is set to 1 and
        // the pager moves to page 1.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null && data.hasExtra("Barcode")) {
                    String code = data.getStringExtra("Barcode");
                    OnePulseApi.joinGroup(BaseActivity.TAG, code,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    tabLayout.setUnViewedActivitiesCount(1);
                                    mViewPager.setCurrentItem(1, true);
                                }
                            }, defaultErrorListener);
                }
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // The progress dialog opened here is closed either by the failure branch below or
            // later by UpdateProfileImageEvent.
            if (resultCode == Activity.RESULT_OK) {
                isAvatarUpdating = true;
                showProgressDialog();
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri != null) {
                    // A gallery image needs no camera output file, so the stored file URI is
                    // cleared.
                    CameraUtils.setFileUri(null); // No need - we got the file.
                    handleImage(uri);
                } else {
                    dismissProgressDialog(); // image fetch failed
                    Toast.makeText(this, R.string.gallery_error, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                isAvatarUpdating = true;
                showProgressDialog();
                // The camera image URI is worked out from the result data and the file URI stored
                // when the photo intent was built.
                Uri uri = CameraUtils.getBitmapUriFromCamera(this, data, CameraUtils.getFileUri());
                if (uri != null) {
                    handleImage(uri);
                } else {
                    dismissProgressDialog(); // image fetch failed
                    Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploading runs in ProfileImageService; its outcome comes back as UpdateProfileImageEvent.
     */
    private void handleImage(Uri uri) {
        Intent intent = ProfileImageService.createIntent(this, uri);
        startService(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateProfileImageEvent event) {
        Utils.logd(TAG, "UpdateProfileImageEvent");
        dismissProgressDialog();
        if (!TextUtils.isEmpty(event.getError())) {
            Toast.makeText(this, event.getError(), Toast.LENGTH_SHORT).show();
        } else if (event.getException() != null) {
            getDefaultErrorListener().onErrorResponse(event.getException());
        }
    }

    @Override
    public void onBackPressed() {
        // On the groups tab the groups page handles back; elsewhere back needs a double press to
        // exit.
        if (tabLayout.getCurrentPosition() == 2 && (getFeature() == null || getFeature().isShowGroups())) { // Let the groups tab handle back press
            EventBus.getDefault().post(new OnBackPressedEvent());
        } else {
            doubleTapExit();
        }
    }

    @Override
    public void startScanningCode() {
        Intent intent = BarcodeCaptureActivity.createIntent(this, true, false);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    public void useBarcode(String barcode) {
        OnePulseApi.joinGroup(BaseActivity.TAG, barcode,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showDialog(getResources().getString(R.string.group_joined_alert_header), getResources().getString(R.string.group_joined_alert_msg), getResources().getString(R.string.group_joined_alert_btn));
                    }
                }, defaultErrorListener);
    }

    @Override
    public void useInviteCode(final EditText editTextInviteCode) {
        if (editTextInviteCode != null) {
            final String code = editTextInviteCode.getText().toString();
            showProgressDialog();
            OnePulseApi.joinGroup(BaseActivity.TAG, code,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            dismissProgressDialog();
                            showDialog(getResources().getString(R.string.group_joined_alert_header), getResources().getString(R.string.group_joined_alert_msg), getResources().getString(R.string.group_joined_alert_btn));
                            editTextInviteCode.setText("");
                        }
                    }, defaultErrorListener);
        }
    }

    /**
     * Double back press handler which make user exit program only if click back button twice in the Sections activity
     */
    public void doubleTapExit() {
        // super.onBackPressed is the parent class's handler, not this class's override, so the
        // second press does not go through the groups-tab check again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exit_hint, Toast.LENGTH_SHORT).show();

        // Clears the flag 2000 ms after the first press, so two presses further apart only show
        // the hint again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
