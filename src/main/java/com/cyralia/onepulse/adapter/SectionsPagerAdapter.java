/*
 * Supplies the main screen's tabs to a ViewPager: the pulses feed at 0, the activities feed at 1,
 * groups at 2 when enabled, and a last tab showing the profile, or a welcome page for a guest or
 * missing user. isShowGroups is fixed at construction and sets both the tab count and which title
 * each position takes.
 */
package com.cyralia.onepulse.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.fragment.ActivitiesFeedViewPagerFragment;
import com.cyralia.onepulse.fragment.GroupsFragment;
import com.cyralia.onepulse.fragment.ProfileFragment;
import com.cyralia.onepulse.fragment.PulsesFeedFragment;
import com.cyralia.onepulse.fragment.WelcomeFragment;
import com.cyralia.onepulse.model.User;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private boolean isShowGroups;
    private int fragmentPaddingTop;
    private String[] titles;
    private Context appContext;

    public SectionsPagerAdapter(Context context, boolean isShowGroups, FragmentManager fm) {
        super(fm);
        this.isShowGroups = isShowGroups;
        this.fragmentPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.progress_bar_top_margin);
        // Kept so resolveFragment can read the current user, which requires the application object
        // to be an OnePulseApp for the cast there.
        this.appContext = context.getApplicationContext();
        titles = context.getResources().getStringArray(R.array.main_titles);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = ActivitiesFeedViewPagerFragment.newInstance();
                break;
            case 2:
                fragment = isShowGroups ? GroupsFragment.newInstance() : resolveFragment();
                break;
            case 3:
                fragment = resolveFragment();
                break;
            default:
                // The default branch also covers position 0 and any other unmatched value.
                fragment = PulsesFeedFragment.newInstance();
                break;
        }
        return fragment;
    }

    private Fragment resolveFragment() {
        User user = ((OnePulseApp) appContext).getCurrentUser();
        if (user == null || user.isGuest()) {
            return WelcomeFragment.newInstance(fragmentPaddingTop);
        } else {
            return ProfileFragment.newInstance();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Four tabs with groups, three without.
        return isShowGroups ? 4 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without groups, the third tab shows the profile or welcome page, so it takes the fourth
        // title.
        return isShowGroups ? titles[position] : ((position == 2) ? titles[3] : titles[position]);
    }
}
