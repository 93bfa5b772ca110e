/*
 * Shows the activity feed as two tabs, a messages page and a results page, in a pager with swipe
 * scrolling turned off, so the only way to switch is to click a tab title. onCreateView binds the
 * views, sets the titles and the adapter in init, then selects the first page. The click handlers
 * restyle the titles and move the pager. The pager adapter builds an ActivitiesFeedFragment for
 * each position, with the matching type as its argument.
 */
package com.cyralia.onepulse.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.LockableViewPager;

public class ActivitiesFeedViewPagerFragment extends BaseFragment {

    /* ─────────────────────────────────────────────────────────────────────────────────── V A R I A B L E S ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        V A R I A B L E S                                            ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Variables

    @BindView(R.id.firstPageTitle) TextView firstPage;
    @BindView(R.id.secondPageTitle) TextView secondPage;

    @BindView(R.id.viewPager) LockableViewPager viewPager;

    /**
     * Tab colors: an active title is black on white, and an inactive one is grey on a transparent
     * background.
     */
    @BindColor(R.color.white) int white;
    @BindColor(R.color.black) int black;
    @BindColor(R.color.empty_grey) int grey;
    @BindColor(android.R.color.transparent) int transparent;

    private Unbinder unbinder;

    ActivitiesFeedFragment activitiesFeedFragmentMessages;
    ActivitiesFeedFragment activitiesFeedFragmentResults;

    //endregion

    /* ──────────────────────────────────────────────────────────────────────────────────── I N S T A N C E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        I N S T A N C E                                              ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Instance

    public static ActivitiesFeedViewPagerFragment newInstance() {
        return new ActivitiesFeedViewPagerFragment();
    }

    public ActivitiesFeedViewPagerFragment() {}

    //endregion

    /* ─────────────────────────────────────────────────────────────────────────────── L I F E C Y C L E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                L I F E C Y C L E                                                    ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is a field of the superclass, set here so that log lines name this fragment.
        TAG = ActivitiesFeedViewPagerFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_feed_view_pager, container, false);
        // Binding must come before init, which reads the bound title views and the pager.
        unbinder = ButterKnife.bind(this, view);
        init();
        // The pager is on item 0 once its adapter is set, so at this point the call changes
        // neither the styles nor the page.
        showFirstPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references bound in onCreateView.
        unbinder.unbind();
    }

    //endregion

    private void init() {
        firstPage.setText(getString(R.string.notifications));
        secondPage.setText(getString(R.string.pulse_results));

        // With swiping off, the page changes only through showFirstPage and showSecondPage.
        viewPager.setScrollingEnabled(false);
        // Uses this fragment's own FragmentManager, not a child manager, which matches the
        // android.app.Fragment pages the adapter returns.
        viewPager.setAdapter(new ActivitiesFeedPagerAdapter(getFragmentManager(), getActivity()));

        activitiesFeedFragmentMessages = ActivitiesFeedFragment.newInstance("messages");
        activitiesFeedFragmentResults = ActivitiesFeedFragment.newInstance("results");
    }

    @OnClick(R.id.firstPageTitle)
    public void showFirstPage() {
        // The guard skips restyling and setCurrentItem when item 0 is already showing, so repeated
        // clicks do nothing.
        if (viewPager.getCurrentItem() != 0) {
            setButtonInactive(secondPage);
            setButtonActive(firstPage);

            viewPager.setCurrentItem(0);
        }
    }

    @OnClick(R.id.secondPageTitle)
    public void showSecondPage() {
        // Same guard for item 1: repeated clicks on the second title change nothing.
        if (viewPager.getCurrentItem() != 1) {
            setButtonInactive(firstPage);
            setButtonActive(secondPage);

            viewPager.setCurrentItem(1);
        }
    }

    /* ──────────────────────────────────────────────────────────────────────────────────────── U I ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                                    UI                                               ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region UI

    private void setButtonActive(TextView button) {
        button.setTextColor(black);
        button.setBackgroundColor(white);
    }

    private void setButtonInactive(TextView button) {
        button.setTextColor(grey);
        button.setBackgroundColor(transparent);
    }

    //endregion

    /* ──────────────────────────────────────────────────────────────────────────────────────── A D A P T E R ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                            A D A P T E R                                            ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Adapter

    private static class ActivitiesFeedPagerAdapter extends FragmentPagerAdapter {
        private Activity activity;

        ActivitiesFeedPagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);

            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment yet for a position,
            // so each call builds a new instance that carries its type in the arguments bundle.
            switch (position) {
                // Position 1 is the results feed; position 0 and any other index fall through to
                // the messages feed.
                case 1:
                    return ActivitiesFeedFragment.newInstance("results");
                case 0:
                default:
                    return ActivitiesFeedFragment.newInstance("messages");

            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two title views.
            return 2;
        }
    }

    //endregion
}
