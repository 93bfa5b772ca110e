/*
 * Connects a ProfileFragment to its inflated layout. The constructor looks up each required view
 * under source by id, casts it to the declared type and stores it in the fragment's fields. It
 * also attaches debounced click listeners that call the fragment's handler methods, and copies a
 * color, three pixel dimensions and four strings from resources into the fragment. unbind undoes
 * this in one pass: it nulls the view fields and detaches each listener. The constructor runs once
 * against an existing layout, and unbind may follow at most once, since a second call throws.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.OverScrollView;
import com.cyralia.onepulse.view.ScalableImageView;
import com.cyralia.onepulse.view.StripedProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private ProfileFragment target;

    /**
     * Each clicked field keeps a view that received a click listener so unbind can remove it; the
     * listeners capture the fragment, so a view still holding its listener keeps the fragment
     * reachable.
     */
    private View clickedProgressBar;
    private View clickedProfileInfo;
    private View clickedWithdrawCash;
    private View clickedLeaderboards;
    private View clickedFriends;
    private View clickedGroups;
    private View clickedAccount;
    private View clickedFaq;

    public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the
        // id is absent from source or the view has another type, so a layout missing any of these
        // ids fails here instead of leaving a null field.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        target.profileBackgroundImageBlured = Utils.findRequiredViewAsType(source, R.id.profileBackgroundImageBlured, "field 'profileBackgroundImageBlured'", ScalableImageView.class);
        target.profileBackgroundImage = Utils.findRequiredViewAsType(source, R.id.profileBackgroundImage, "field 'profileBackgroundImage'", ScalableImageView.class);
        target.rewardContainer = Utils.findRequiredViewAsType(source, R.id.rewardContainer, "field 'rewardContainer'", FrameLayout.class);
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", CircleImageView.class);
        target.avatarProgress = Utils.findRequiredViewAsType(source, R.id.avatarProgress, "field 'avatarProgress'", ProgressBar.class);
        target.reward = Utils.findRequiredViewAsType(source, R.id.reward, "field 'reward'", TextView.class);
        target.currency = Utils.findRequiredViewAsType(source, R.id.currency, "field 'currency'", TextView.class);
        target.txtAppVersion = Utils.findRequiredViewAsType(source, R.id.txt_app_version, "field 'txtAppVersion'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", OverScrollView.class);
        target.scrollContainer = Utils.findRequiredViewAsType(source, R.id.scrollContainer, "field 'scrollContainer'", LinearLayout.class);

        View view;

        // The progress bar is first found untyped because the same view is needed twice: cast to
        // the StripedProgressBar field, and kept as a plain View for the listener and its later
        // removal.
        view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar' and method 'openLPInfo'");
        target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", StripedProgressBar.class);
        clickedProgressBar = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap calls openLPInfo once; the other buttons below follow the same pattern with their
        // own handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openLPInfo();
            }
        });

        view = Utils.findRequiredView(source, R.id.profileInfo, "field 'profileInfoBtn' and method 'showProfileInfo'");
        // The field is a plain View, so no cast is needed and the found view is stored directly.
        target.profileInfoBtn = view;
        clickedProfileInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showProfileInfo();
            }
        });

        target.profileCompletion = Utils.findRequiredViewAsType(source, R.id.profileCompletion, "field 'profileCompletion'", TextView.class);

        view = Utils.findRequiredView(source, R.id.withdrawCashBtn, "field 'withdrawCashBtn' and method 'withdrawCash'");
        target.withdrawCashBtn = view;
        clickedWithdrawCash = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.withdrawCash();
            }
        });

        target.balanceHint = Utils.findRequiredViewAsType(source, R.id.balanceHint, "field 'balanceHint'", TextView.class);
        target.cashSum = Utils.findRequiredViewAsType(source, R.id.cashSum, "field 'cashSum'", TextView.class);

        view = Utils.findRequiredView(source, R.id.leaderboardsBtn, "field 'leaderboardsBtn' and method 'showLeaderboards'");
        target.leaderboardsBtn = view;
        clickedLeaderboards = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showLeaderboards();
            }
        });
        target.position = Utils.findRequiredViewAsType(source, R.id.position, "field 'position'", TextView.class);

        view = Utils.findRequiredView(source, R.id.friendsBtn, "field 'friendsBtn' and method 'showFriends'");
        target.friendsBtn = view;
        clickedFriends = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showFriends();
            }
        });
        target.friendsCount = Utils.findRequiredViewAsType(source, R.id.friendsCount, "field 'friendsCount'", TextView.class);

        view = Utils.findRequiredView(source, R.id.groupsBtn, "field 'groupsBtn' and method 'showGroups'");
        target.groupsBtn = view;
        clickedGroups = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showGroups();
            }
        });
        target.groupsCount = Utils.findRequiredViewAsType(source, R.id.groupsCount, "field 'groupsCount'", TextView.class);

        view = Utils.findRequiredView(source, R.id.accountBtn, "field 'accountBtn' and method 'openAccount'");
        target.accountBtn = view;
        clickedAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openAccount();
            }
        });

        view = Utils.findRequiredView(source, R.id.faqBtn, "field 'faqBtn' and method 'openFAQs'");
        target.faqBtn = view;
        clickedFaq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openFAQs();
            }
        });
        // margin and infoLayout get no listener, so unbind only nulls them.
        target.margin = Utils.findRequiredView(source, R.id.margin, "field 'margin'");
        target.infoLayout = Utils.findRequiredView(source, R.id.info_layout, "field 'infoLayout'");

        // Resource values are read once, at bind time, from the bound view's context, so they
        // reflect that context's configuration.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.transparent = ContextCompat.getColor(context, android.R.color.transparent);
        // getDimensionPixelSize converts each dimension to whole pixels for the current density,
        // rounding so that a nonzero size never becomes zero.
        target.progress_bar_top_margin = res.getDimensionPixelSize(R.dimen.progress_bar_top_margin);
        target.profile_image_background_height = res.getDimensionPixelSize(R.dimen.profile_image_background_height);
        target.striped_progress_bar_height = res.getDimensionPixelSize(R.dimen.striped_progress_bar_height);
        target.balance_hint = res.getString(R.string.balance_hint);
        target.day = res.getString(R.string.day);
        target.days = res.getString(R.string.days);
        target.cash_withdraw_error = res.getString(R.string.cash_withdraw_error);
    }

    @Override
    public void unbind() {
        // The field is copied to a local before being cleared so the lines below can still reach
        // the fragment.
        ProfileFragment target = this.target;

        // A null target means unbind already ran; a second call is treated as an error, not a
        // no-op.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first so the binding itself no longer references the fragment.
        this.target = null;

        // Nulling each view field drops the fragment's hold on the view hierarchy, so the fragment
        // must not use these fields after unbind; the resource values copied in the constructor
        // hold no view and are left in place.
        target.container = null;
        target.profileBackgroundImageBlured = null;
        target.profileBackgroundImage = null;
        target.rewardContainer = null;
        target.profileImage = null;
        target.avatarProgress = null;
        target.reward = null;
        target.currency = null;
        target.txtAppVersion = null;
        target.scrollView = null;
        target.scrollContainer = null;
        target.progressBar = null;
        target.profileInfoBtn = null;
        target.profileCompletion = null;
        target.withdrawCashBtn = null;
        target.balanceHint = null;
        target.cashSum = null;
        target.leaderboardsBtn = null;
        target.position = null;
        target.friendsBtn = null;
        target.friendsCount = null;
        target.groupsBtn = null;
        target.groupsCount = null;
        target.accountBtn = null;
        target.faqBtn = null;

        target.margin = null;
        target.infoLayout = null;

        // Removing each listener breaks the link from the view back to the fragment captured by
        // the anonymous listener, and then the binding drops its own reference to the view.
        clickedProgressBar.setOnClickListener(null);
        clickedProgressBar = null;
        clickedProfileInfo.setOnClickListener(null);
        clickedProfileInfo = null;
        clickedWithdrawCash.setOnClickListener(null);
        clickedWithdrawCash = null;
        clickedLeaderboards.setOnClickListener(null);
        clickedLeaderboards = null;
        clickedFriends.setOnClickListener(null);
        clickedFriends = null;
        clickedGroups.setOnClickListener(null);
        clickedGroups = null;
        clickedAccount.setOnClickListener(null);
        clickedAccount = null;
        clickedFaq.setOnClickListener(null);
        clickedFaq = null;
    }
}
