/*
 * Shows the signed-in user's profile screen: avatar, reward, balances, payout hint, leaderboard
 * position, group and friend counts, and the app version. Each resume reloads everything from the
 * cached user, and 500 ms later starts a Firebase Remote Config fetch that decides where the
 * friends button leads. While the fragment is started, an UpdateUserDetailsEvent on EventBus
 * reloads the screen and asks the API for the version; if the installed build is older, the update
 * screen opens. One scroll listener turns the scroll offset into a percentage of
 * scrollTopPosition. That percentage drives the header image's scale and fade, the fade and shrink
 * of the avatar and reward block, and a callback into SectionsActivity.
 */
package com.cyralia.onepulse.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.activity.AppUpdateActivity;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.activity.CashWithdrawalChooseAccountActivity;
import com.cyralia.onepulse.activity.CashWithdrawalExchangeRateActivity;
import com.cyralia.onepulse.activity.GroupsActivity;
import com.cyralia.onepulse.activity.LPInfoActivity;
import com.cyralia.onepulse.activity.ProfileInformationActivity;
import com.cyralia.onepulse.activity.RatingActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.YourFriendsActivity;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.VersionFactory;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.OverScrollView;
import com.cyralia.onepulse.view.ScalableImageView;
import com.cyralia.onepulse.view.StripedProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * The fields bound by ButterKnife are valid only between onCreateView and onDestroyView, where
 * unbinder releases them.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Divisor that turns a scroll percentage into a scale change: 50% scrolled gives 50*100/50000
     * = 0.1, so the header is scaled to 0.9.
     */
    private static final int SCROLL_MULTIPLIER = 50000;
    /**
     * 25 is the upper limit of ScriptIntrinsicBlur's radius, so the avatar background gets the
     * strongest blur that filter allows.
     */
    private static final float MAX_BLUR_RADIUS = 25;
    /**
     * Allocations are used only by the script, not by graphics or I/O, so both input and output
     * are created with this single usage flag.
     */
    public static final int USAGE_ALLOCATION = Allocation.USAGE_SCRIPT;

    @BindView(R.id.scrollView)
    OverScrollView scrollView;
    @BindView(R.id.profileImage)
    CircleImageView profileImage;
    @BindView(R.id.avatarProgress)
    ProgressBar avatarProgress;
    @BindView(R.id.reward)
    TextView reward;
    @BindView(R.id.currency)
    TextView currency;
    @BindView(R.id.profileCompletion)
    TextView profileCompletion;
    @BindView(R.id.rewardContainer)
    FrameLayout rewardContainer;
    @BindView(R.id.progressBar)
    StripedProgressBar progressBar;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.scrollContainer)
    LinearLayout scrollContainer;
    @BindView(R.id.profileBackgroundImage)
    ScalableImageView profileBackgroundImage;
    @BindView(R.id.profileBackgroundImageBlured)
    ScalableImageView profileBackgroundImageBlured;
    @BindView(R.id.balanceHint)
    TextView balanceHint;
    @BindView(R.id.cashSum)
    TextView cashSum;
    @BindView(R.id.position)
    TextView position;
    @BindView(R.id.groupsCount)
    TextView groupsCount;
    @BindView(R.id.friendsCount)
    TextView friendsCount;
    @BindView(R.id.friendsBtn)
    View friendsBtn;
    @BindView(R.id.groupsBtn)
    View groupsBtn;
    @BindView(R.id.margin)
    View margin;
    @BindView(R.id.info_layout)
    View infoLayout;
    @BindView(R.id.txt_app_version)
    TextView txtAppVersion;

    /**
     * Pixel sizes from dimension resources. setUpViews combines them into the header spacer height
     * and into scrollTopPosition.
     */
    @BindDimen(R.dimen.profile_image_background_height)
    int profile_image_background_height;
    @BindDimen(R.dimen.progress_bar_top_margin)
    int progress_bar_top_margin;
    @BindDimen(R.dimen.striped_progress_bar_height)
    int striped_progress_bar_height;
    @BindColor(android.R.color.transparent)
    int transparent;

    @BindString(R.string.day)
    String day;
    @BindString(R.string.days)
    String days;
    @BindString(R.string.cash_withdraw_error)
    String cash_withdraw_error;
    @BindString(R.string.balance_hint)
    String balance_hint;

    @BindView(R.id.profileInfo)
    View profileInfoBtn;

    @BindView(R.id.withdrawCashBtn)
    View withdrawCashBtn;

    @BindView(R.id.faqBtn)
    View faqBtn;

    @BindView(R.id.accountBtn)
    View accountBtn;

    @BindView(R.id.leaderboardsBtn)
    View leaderboardsBtn;

    /**
     * Scroll distance in pixels that counts as 100% scrolled. For example, a 300 px header, an 80
     * px top margin and an 8 px bar give 300 - (80 - 8) = 228.
     */
    private int scrollTopPosition;
    /**
     * Created in onCreateView and destroyed in onDestroyView. blur relies on it still being live
     * when an avatar load completes.
     */
    private RenderScript renderScript;
    /**
     * Transparent placeholder that clears the three image views before a new avatar loads, so the
     * previous user's picture is not shown meanwhile.
     */
    private Drawable emptyDrawable;
    /**
     * Pending Glide target of the avatar load, kept so onPause can cancel it.
     */
    private SimpleTarget targetToCancel;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    private Unbinder unbinder;
    /**
     * Stays null until the delayed initFirebaseRemoteConfig runs; showFriends treats null as the
     * flag being off.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is used for logging and as the tag passed to the version request in setDetails.
        TAG = ProfileFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // A new RenderScript context is made per view creation, matching the destroy in
        // onDestroyView.
        renderScript = RenderScript.create(inflater.getContext());
        emptyDrawable = new ColorDrawable(transparent);

        setUpViews();

        // The measured heights needed by calculateBottomMargin exist only after the first layout
        // pass, so the margin is computed there.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the margin is set once, not again after
                // each later layout pass, including the one its own requestLayout causes.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                calculateBottomMargin(rootView);
            }
        });

        return rootView;
    }

    /**
     * Sizes the margin view to the root height minus the info layout height, so the margin fills
     * whatever the info block leaves empty. For example, a 1800 px root and a 1200 px info layout
     * give a 600 px margin.
     */
    private void calculateBottomMargin(View rootView) {
        int rootHeight = rootView.getMeasuredHeight();
        int measuredHeight = infoLayout.getMeasuredHeight();
        int bottomMargin = rootHeight - measuredHeight;

        margin.getLayoutParams().height = bottomMargin;
        margin.requestLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false refreshes the views from the cached user without dismissing a dialog or
        // requesting the server version.
        setDetails(false);
        // The Handler is tied to the main looper because onResume runs on the UI thread, so the
        // config setup runs there after a 500 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFirebaseRemoteConfig();
            }
        }, 500);

    }

    private void setUpViews() {
        setProgressBarColorForPreLollipop(avatarProgress, R.color.white);

        // Only the top padding is replaced; left, right and bottom padding are kept from the
        // layout.
        container.setPadding(container.getPaddingLeft(), progress_bar_top_margin, container.getPaddingRight(), container.getPaddingBottom());
        scrollTopPosition = profile_image_background_height
                - (progress_bar_top_margin - striped_progress_bar_height);

        // A transparent spacer inserted first in the scroll content, so the real content starts
        // below the header image and the striped bar. Its height is (header - bar) + top margin.
        View secondScrollView = new View(activity);
        secondScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (profile_image_background_height - striped_progress_bar_height) + progress_bar_top_margin));
        scrollContainer.addView(secondScrollView, 0);

        profileBackgroundImage.setInitialScale(1.5f);
        // The blurred copy uses the same starting scale as the sharp image so the two layers stay
        // aligned when transformBackgroundImage scales both.
        profileBackgroundImageBlured.setInitialScale(profileBackgroundImage.getInitialScale());

        View v = new View(activity);
        v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                progress_bar_top_margin + getStatusBarHeight() - getNavBarHeight()));


        // A normal scroll drives all three effects. A positive overscroll only resizes the header
        // image, and a negative one only moves the activity's elements; zero does nothing.
        scrollView.setScrollListener(new OverScrollView.ScrollListener() {

            @Override
            public void onScroll(int y) {
                Log.d("onScroll", "scrollY "+y);
                changeElementsInActivityWindow(y, false);
                transformBackgroundImage(y, false);
                animateInsetViews(y);
            }

            @Override
            public void onOverScroll(float y) {
                if (y > 0){
                    transformBackgroundImage(y, true);
                } else if (y < 0) {
                    changeElementsInActivityWindow(y, true);
                }
            }
        });
    }

    /**
     * Acts only when hosted by SectionsActivity. A normal scroll is capped at 100%. An overscroll
     * has its sign flipped and 100 added, so pulling by 30 px with scrollTopPosition 228 gives
     * 30*100/228 + 100 ≈ 113.2.
     */
    private void changeElementsInActivityWindow(float scrollY, boolean overScroll) {
        if (activity instanceof SectionsActivity){
            scrollY = overScroll ? -scrollY : scrollY;
            float scrolledPercent = scrollY * 100 / scrollTopPosition;
            if (!overScroll){
                if (scrolledPercent > 100){
                    scrolledPercent = 100;
                }
            }
            else {
                scrolledPercent += 100;
            }
            ((SectionsActivity) activity).changeProfileUIElementsPositionsDependsOnScroll(scrolledPercent);
        }
    }

    private void transformBackgroundImage(float scrollY, boolean overScroll) {
        // A positive overscroll becomes a negative offset. For example, 22.8 px against 228 gives
        // -10%, a scale change of -0.02 and a scale of 1.02, which grows the image when pulling.
        scrollY = overScroll ? -scrollY : scrollY;
        float percentageScrolled = scrollY * 100 / scrollTopPosition;
        float alphaTime = percentageScrolled * 100 / SCROLL_MULTIPLIER;
        float scale = 1 - alphaTime;
        profileBackgroundImage.setScale(scale);
        profileBackgroundImageBlured.setScale(scale);

        // Only a real scroll fades the sharp image, reaching alpha 0 at 50% scrolled. The blurred
        // layer underneath is never faded here.
        if (!overScroll) {
            profileBackgroundImage.setAlpha(1 - (percentageScrolled * 2 / 100));
        }
    }

    /**
     * The avatar starts fading after 10% scrolled and is gone by about 24%. The reward block
     * starts fading near 24% and is gone by about 39%, while shrinking to 70%. At 20%: time =
     * (20-10)*7/100 = 0.7, so the avatar alpha is 0.3. The reward alpha 1.3 is clamped to 1, and
     * the scale is 1 - (0.3 - 0.09) = 0.79.
     */
    private void animateInsetViews(int scrollY) {
        // The 100f forces float division, since scrollY is an int here, while the other two
        // effects already get float input.
        float percentageScrolled = scrollY * 100f / scrollTopPosition;

        int bgImageAnimationOffset = 10;

        float profileImageTime = (percentageScrolled - bgImageAnimationOffset) * 7 / 100;

        float profileImageAlpha = 1 - profileImageTime;
        float bgImageAlpha = 2 - profileImageTime;

        if (profileImageAlpha < 0) {
            profileImageAlpha = 0;
        } else if (percentageScrolled < bgImageAnimationOffset && profileImageAlpha != 1) {
            profileImageAlpha = 1;
        }

        if (bgImageAlpha < 0) {
            bgImageAlpha = 0;
        } else if (bgImageAlpha > 1) {
            bgImageAlpha = 1;
        }

        // Alpha and the reward alpha are set only when they change, skipping redundant view
        // updates on every scroll event.
        if (profileImage.getAlpha() != profileImageAlpha) {
            profileImage.setAlpha(profileImageAlpha);
        }

        float scale = 1 - (0.3f - (0.3f * profileImageAlpha));
        rewardContainer.setScaleX(scale);
        rewardContainer.setScaleY(scale);

        if (rewardContainer.getAlpha() != bgImageAlpha) {
            rewardContainer.setAlpha(bgImageAlpha);
        }
    }

    /**
     * Returns a new bitmap of the same size with a Gaussian blur and leaves the input untouched. A
     * null input returns null. A bitmap with no reported config is given ARGB_8888 for the output.
     */
    public Bitmap blur(Bitmap image, float blurRadius) {
        if (null == image) return null;

        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image, Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType(), Allocation.MipmapControl.MIPMAP_NONE, USAGE_ALLOCATION);

        // Intrinsic Gaussian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(tmpIn);
        // Set the radius of the blur
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.forEach(tmpOut);
        // Copy the output to the blurred bitmap
        tmpOut.copyTo(outputBitmap);
        // The script and both allocations are destroyed right after the copy, since each call
        // creates new ones.
        theIntrinsic.destroy();
        tmpOut.destroy();
        tmpIn.destroy();

        return outputBitmap;
    }

    /**
     * Saturation 0 in the colour matrix turns the view's image to greyscale. Any exception is
     * logged and the image keeps its colours.
     */
    private void makeBlackAndWhite(ImageView v) {
        try {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            v.setColorFilter(filter);
        } catch (Exception ignored) {
            Log.d("ERROR", "makeBlackAndWhite error ignored");
        }
    }

    /**
     * checkVersion is true only when reacting to UpdateUserDetailsEvent. That path dismisses the
     * progress dialog first and ends with the version request. Without a cached user nothing is
     * updated.
     */
    private void setDetails(boolean checkVersion) {
        if (checkVersion) {
            dismissProgressDialog();
        }
        User user = getUser();
        if (null == user) return;

        setAvatar(user);

        reward.setText(user.getRewardValue());
        currency.setText(user.getCurrencyString());
        progressBar.applyDataFrom(user);
        profileCompletion.setText(user.getProfileComplete() + "%");
        String payoutPeriodDays;

        // A missing or empty payout period falls back to "30 days". "1" uses the singular word,
        // and any other value such as "7" becomes "7 days".
        if (user.getPayoutPeriodDays() == null || user.getPayoutPeriodDays().isEmpty()) {
            payoutPeriodDays = "30 " + days;
        } else {
            payoutPeriodDays = user.getPayoutPeriodDays().equals("1") ?
                    "1 " + day : user.getPayoutPeriodDays() + " " + days;
        }
        balanceHint.setText(String.format(balance_hint,
                Utils.getFormattedCashValue(activity, user.getCashMinimum()), payoutPeriodDays));
        cashSum.setText(Utils.getFormattedCashValue(activity, user.getCashBalance()));
        position.setText(user.getLeaderboardPosition());
        groupsCount.setText(user.getCommunitiesCount());

        OnePulseApp onePulseApp = (OnePulseApp)getActivity().getApplication();
        String appVersion = ((OnePulseApp)getActivity().getApplication()).getVersionNumber();
        txtAppVersion.setText(appVersion);

        friendsCount.setText(user.getFriendCount());
        if (checkVersion) {
            onePulseApp.onePulseApiClient().getVersion(TAG, callbackGetVersion);
        }
    }

    private void setAvatar(User user) {
        avatarProgress.setVisibility(View.VISIBLE);
        profileBackgroundImageBlured.setImageDrawable(emptyDrawable);
        profileBackgroundImage.setImageDrawable(emptyDrawable);
        profileImage.setImageDrawable(emptyDrawable);
        Avatar avatar = user.getAvatar();
        if (null != avatar && !TextUtils.isEmpty(avatar.getUrl())) {
            // Requests an image wider than the screen by the header's initial scale, e.g. 1080 px
            // × 1.5 = 1620 px, so the scaled-up header stays sharp.
            int imageWidth = Math.round(Utils.getScreenWidth(activity) * profileBackgroundImage.getInitialScale());
            targetToCancel = ImageUtils.loadToBitmap(activity, avatar.getUrl(imageWidth),
                    new ImageUtils.LoadingBitmapListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (bitmap != null) {
                                // Blurs a mutable copy so the original bitmap can still be shown
                                // sharp in the header and the round avatar.
                                profileBackgroundImageBlured.setImageBitmap(blur(bitmap.copy(bitmap.getConfig(), true), MAX_BLUR_RADIUS));

                                makeBlackAndWhite(profileBackgroundImageBlured);

                                profileBackgroundImage.setImageBitmap(bitmap);
                                profileImage.setImageBitmap(bitmap);

                                // The null checks cover a callback arriving after ButterKnife has
                                // unbound the views.
                                if (null != avatarProgress) {
                                    avatarProgress.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFail() {
                            if (null != avatarProgress) {
                                avatarProgress.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } else {
            avatarProgress.setVisibility(View.INVISIBLE);
            profileImage.setImageResource(R.drawable.profile_photo);
        }
    }

    @OnClick(R.id.profileInfo)
    public void showProfileInfo() {
        startActivity(ProfileInformationActivity.createIntent(activity));
    }

    @OnClick(R.id.withdrawCashBtn)
    public void withdrawCash() {
        User user = getUser();

        if (user == null) return;


        // With no feature settings, or when airtime or PayPal is enabled, a user who may withdraw
        // goes to account selection for USD balances and to the exchange-rate screen for other
        // currencies. Every other case shows the minimum-cash dialog.
        if (getFeature() == null || getFeature().isShowAirtime() || getFeature().isShowPayPal()) {
            if (user.canWithdrawByPayPal()) {
                if (TextUtils.equals(user.getCurrencyCode(), "USD")) {
                    startActivity(CashWithdrawalChooseAccountActivity.createIntent(activity));
                } else {
                    startActivity(CashWithdrawalExchangeRateActivity.createIntent(activity));
                }
            } else {
                String errorString = String.format(cash_withdraw_error,
                        Utils.getFormattedCashValue(activity, user.getCashMinimum()));
                DialogHelper.createDialog(getActivity().getString(R.string.withdraw_cash),
                        errorString, getActivity().getString(R.string.ok), activity).show();
            }
        } else {
            String errorString = String.format(cash_withdraw_error,
                    Utils.getFormattedCashValue(activity, user.getCashMinimum()));
            DialogHelper.createDialog(getActivity().getString(R.string.withdraw_cash),
                    errorString, getActivity().getString(R.string.ok), activity).show();
        }
    }

    @OnClick(R.id.leaderboardsBtn)
    public void showLeaderboards() {
        startActivity(RatingActivity.createIntentForLeaderBoards(activity));
    }

    private void initFirebaseRemoteConfig(){

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        Map<String, Object> defaultMap = new HashMap<>();
        defaultMap.put("IAF_enabled", false);

        mFirebaseRemoteConfig.setDefaults(defaultMap);

        // Fetched values are cached for 3600 seconds, or not at all in developer mode. A
        // successful fetch is activated at once, and a failure only logs, leaving the false
        // default for IAF_enabled.
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mFirebaseRemoteConfig.activateFetched();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override public void onFailure(Exception e) {
                Log.w(TAG, "Error fetching config: " + e.getMessage());
            }
        });

    }

    @OnClick(R.id.friendsBtn)
    public void showFriends() {
        // The friends button opens the friends list when IAF_enabled is true, and the friends
        // leaderboard otherwise, including before remote config is set up.
        Boolean showIAF = mFirebaseRemoteConfig != null && mFirebaseRemoteConfig.getBoolean("IAF_enabled");

        if(showIAF) {
            startActivity(YourFriendsActivity.createIntent(activity));
        } else {
            startActivity(RatingActivity.createIntentForFriends(activity));
        }
    }

    @OnClick(R.id.groupsBtn)
    public void showGroups() {
        startActivity(GroupsActivity.createIntent(activity));
    }

    @OnClick(R.id.accountBtn)
    public void openAccount() {
        startActivity(AccountActivity.createIntent(activity));
    }

    @OnClick(R.id.faqBtn)
    public void openFAQs() {
        // The FAQ page depends on the saved region's base URL: one containing "uk" or "dz" gets
        // its own page. A missing region, a missing base URL or any other value gets the default
        // page.
        Region region = PreferencesHelper.restoreRegion();
        String url = "https://cms.surveyhub.example/index.php?p=faq_mobile_us";
        if (region != null && region.getBaseUrl() != null) {
            if (region.getBaseUrl().contains("uk")) {
                url = "https://cms.surveyhub.example/index.php?p=mobile-faq";
            } else if (region.getBaseUrl().contains("dz")) {
                url = "https://cms.surveyhub.example/index.php?p=faqs-dz";
            } else {
                url = "https://cms.surveyhub.example/index.php?p=faq_mobile_us";
            }
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // After handing the link to an external viewer, the fragment announces the click on
        // EventBus for any subscriber.
        EventBus.getDefault().post(new OnLinkClickedEvent());
    }

    @OnClick(R.id.profileSettings)
    public void openLPInfo() {
        startActivity(LPInfoActivity.createIntent(activity));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the pending Glide target stops an avatar load finishing while the fragment is
        // paused. onResume starts a new load.
        if (targetToCancel != null) {
            Glide.clear(targetToCancel);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The RenderScript context is released with the views and set to null; the next
        // onCreateView creates a fresh one.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so update events are received only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(UpdateUserDetailsEvent event) {
        Utils.logd(TAG, "UpdateUserDetailsEvent");
        // EventBus's default delivery runs on the posting thread, so the view refresh is moved to
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDetails(true);
            }
        });
    }
    /**
     * OkHttp delivers these callbacks on a background thread, so opening the update screen is
     * posted to the UI thread. A network failure is ignored.
     */
    Callback callbackGetVersion = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String appVersionNumber = VersionFactory.create(response.body().string()).getAppVersion();
                if (getActivity() != null) {
                    String versionNumber = ((OnePulseApp) getActivity().getApplication()).getVersionNumber();
                    int minorVersionCodeDiff = 0;
                    // If either version string is empty the difference stays 0, so no update is
                    // forced. A negative versionCompare result means the installed version is
                    // older, and AppUpdateActivity is opened.
                    if (!TextUtils.isEmpty(appVersionNumber) && !TextUtils.isEmpty(versionNumber)) {
                        minorVersionCodeDiff = BaseActivity.versionCompare(versionNumber, appVersionNumber);
                    }
                    if (minorVersionCodeDiff < 0) {
                        Log.d("SPLASH", "appVersionNumber is less than minAppVersion");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), AppUpdateActivity.class);
                                startActivity(intent);
                            }
                        });

                    }
                }else {
                    // With the fragment detached there is no activity to start the update screen
                    // from, so the case is only reported to Crashlytics and logged.
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("ProfileFragment callbackGetVersion.onResponse: getActivity() is null"));
                    Utils.logd(TAG, "ProfileFragment callbackGetVersion.onResponse: getActivity() is null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
