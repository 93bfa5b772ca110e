package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.fragment.FriendsFragment;
import com.cyralia.onepulse.fragment.LeaderBoardPulseFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Rankings in two tabs. Leaderboards: the friends and the global leaderboard. Friends: the
 * friends list and the friends leaderboard.
 */
public class RatingActivity extends BaseActivity {

    private static final String MODE = "MODE";
    private static final int MODE_LEADERBOARDS = 0;
    private static final int MODE_FRIENDS = 1;

    public static Intent createIntentForLeaderBoards(Context context) {
        Intent intent = new Intent(context, RatingActivity.class);
        intent.putExtra(MODE, MODE_LEADERBOARDS);
        return intent;
    }

    public static Intent createIntentForFriends(Context context) {
        Intent intent = new Intent(context, RatingActivity.class);
        intent.putExtra(MODE, MODE_FRIENDS);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = RatingActivity.class.getSimpleName();

        setContentView(R.layout.activity_rating);

        boolean friendsMode = getIntent().getIntExtra(MODE, MODE_LEADERBOARDS) == MODE_FRIENDS;

        setTitleForActionBar(getString(friendsMode ? R.string.friends : R.string.leaderboards));
        showBackButton(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        viewPager.setAdapter(new RatingPagerAdapter(getFragmentManager(), friendsMode));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class RatingPagerAdapter extends FragmentPagerAdapter {
        private final boolean friendsMode;

        RatingPagerAdapter(FragmentManager fm, boolean friendsMode) {
            super(fm);
            this.friendsMode = friendsMode;
        }

        @Override
        public Fragment getItem(int position) {
            if (friendsMode) {
                return position == 0 ? FriendsFragment.newInstance()
                        : LeaderBoardPulseFragment.newInstance(R.string.friends);
            }
            return LeaderBoardPulseFragment.newInstance(position == 0 ? R.string.friends : R.string.global);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (friendsMode) {
                return getString(position == 0 ? R.string.friends : R.string.leaderboards);
            }
            return getString(position == 0 ? R.string.friends : R.string.global);
        }
    }
}
