package com.cyralia.onepulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.TabImage;

import java.util.ArrayList;

/**
 * A TabLayout whose tabs show custom icon views. It swaps active and inactive images on page
 * change and shows count badges.
 */
public class IconTabLayout extends TabLayout implements ViewPager.OnPageChangeListener {

    private int customViewRes;
    private int imageViewId;
    private ArrayList<TabImage> icons;
    private int lastPosition;
    private int currentPosition;
    private boolean isShowGroups;

    public IconTabLayout(Context context) {
        super(context);
    }

    public IconTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this after the tabs exist. icons is indexed by tab position, so it needs an entry for
     * each tab. Tab 0 starts active.
     */
    public void setIconsForTabs(@LayoutRes int customViewRes, @IdRes int imageViewId, @NonNull ArrayList<TabImage> icons) {
        this.customViewRes = customViewRes;
        this.imageViewId = imageViewId;
        this.icons = icons;
        for (int i = 0; i < getTabCount(); i++) {
            final Tab tab = this.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(setImageForTab(i, i == 0, createTabView()));
            }
        }
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        // Registering here is what drives the icon swaps in onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    @NonNull
    private View createTabView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent, so its layout params are set explicitly.
        View view = inflater.inflate(customViewRes, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @NonNull
    private View setImageForTab(int tabPosition, boolean isSelected, @NonNull View view) {
        TabImage tabImage = icons.get(tabPosition);

        ImageView tabImageView = view.findViewById(imageViewId);
        tabImageView.setImageResource(isSelected ? tabImage.getActiveImage() : tabImage.getInactiveImage());

        // Only the first four positions get a description.
        if (tabPosition == 0) {
            tabImageView.setContentDescription(getContext().getString(R.string.pulses));
        } else if (tabPosition == 1) {
            tabImageView.setContentDescription(getContext().getString(R.string.activity));
        } else if (tabPosition == 2) {
            tabImageView.setContentDescription(getContext().getString(R.string.groups));
        } else if (tabPosition == 3) {
            tabImageView.setContentDescription(getContext().getString(R.string.profile));
        }

        return view;
    }

    @Nullable
    private BadgeView getBadge(int position) {
        Tab pulses = getTabAt(position);
        if (pulses != null) {
            View customView = pulses.getCustomView();
            if (customView != null) {
                // This returns null until setIconsForTabs has installed custom views.
                return customView.findViewById(R.id.badge);
            }
        }
        return null;
    }

    public void setUnViewedPulsesCount(int count) {
        BadgeView badge = getBadge(0);
        if (badge != null) {
            badge.setBadgeColor(ContextCompat.getColor(getContext(), R.color.purple));
            badge.setBadgeText(String.valueOf(count));
            badge.setVisibility(count == 0 ? INVISIBLE : VISIBLE);
        }
    }

    public int getUnViewedPulsesCount() {
        return Integer.parseInt(getBadge(0).getBadgeText());
    }

    public void setUnViewedActivitiesCount(int count) {
        BadgeView badge = getBadge(1);
        if (badge != null) {
            // The activities badge is prefixed with "+". Its getter strips it before parsing.
            badge.setBadgeText("+" + String.valueOf(count));
            badge.setBadgeColor(ContextCompat.getColor(getContext(), R.color.purple));
            badge.setVisibility(count == 0 ? INVISIBLE : VISIBLE);
        }
    }

    public int getUnViewedActivitiesCount() {
        return Integer.parseInt(getBadge(1).getBadgeText().replace("+", ""));
    }

    public void setUnreadMessagesCount(int count) {
        // The messages badge sits on tab 3 when groups are shown, otherwise on tab 2.
        // setShowGroups must run first.
        BadgeView badge = getBadge(isShowGroups ? 3 : 2);
        if (badge != null) {
            badge.setBadgeColor(ContextCompat.getColor(getContext(), R.color.aquamarineMedium));
            badge.setBadgeText(String.valueOf(count));
            badge.setVisibility(count == 0 ? INVISIBLE : VISIBLE);
        }
    }

    public int getUnreadMessagesCount() {
        return Integer.parseInt(getBadge(isShowGroups ? 3 : 2).getBadgeText());
    }

    @Override
    public void onPageSelected(int newSelectedPosition) {
        // lastPosition holds the page before the current one. Both start at 0.
        if (lastPosition != currentPosition) {
            lastPosition = currentPosition;
        }

        currentPosition = newSelectedPosition;

        for (int i = 0; i < getTabCount(); i++) {
            final Tab tab = this.getTabAt(i);
            if (tab != null) {
                // The existing custom views are reused, and only their image changes.
                setImageForTab(i, newSelectedPosition == i, tab.getCustomView());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setShowGroups(boolean showGroups) {
        isShowGroups = showGroups;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
