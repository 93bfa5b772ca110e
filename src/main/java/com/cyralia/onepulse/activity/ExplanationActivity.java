/*
 * Shows three intro pages in a ViewPager whose views are built in code, and keeps the index of the
 * page in front in currentPage. The page listener updates that index, and the three buttons read
 * it to pick their analytics event. Login and Create account open their own screens. Skip shows
 * the progress dialog and asks the server for a guest account; the returned user goes through
 * updateUserData into onUserDataUpdated, which opens the main screen and closes the intro. A
 * failed request goes to the inherited default error handling, which also dismisses the dialog.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.other.Constants;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.Utils;

import java.util.HashMap;

/**
 * Intro for a user without an account: three pages, then Login, Create account or Skip, which
 * goes on as a guest (a guest account from the server). Each page shown, swipe and button is
 * logged as an INTRO_SCREEN_* event (Create account only has one for the last page).
 */
public class ExplanationActivity extends BaseActivity {

    /**
     * Titles and texts pair up by index, and their length sets the page count; SCREEN_EVENTS,
     * LOGIN_EVENTS and SKIP_EVENTS are indexed by currentPage, so each needs one entry per page.
     */
    private static final int[] PAGE_TITLES = {R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3};
    private static final int[] PAGE_TEXTS = {R.string.intro_text_1, R.string.intro_text_2, R.string.intro_text_3};

    private static final String[] SCREEN_EVENTS = {
            Constants.AppEventsConstants.INTRO_SCREEN_1,
            Constants.AppEventsConstants.INTRO_SCREEN_2,
            Constants.AppEventsConstants.INTRO_SCREEN_3};
    /**
     * One entry fewer than the pages, since a forward swipe always starts before the last page:
     * going from page 1 to page 2 logs SWIPE_EVENTS[1], and index 2 is never read.
     */
    private static final String[] SWIPE_EVENTS = {
            Constants.AppEventsConstants.INTRO_SCREEN_1_SWIPE,
            Constants.AppEventsConstants.INTRO_SCREEN_2_SWIPE};
    private static final String[] LOGIN_EVENTS = {
            Constants.AppEventsConstants.INTRO_SCREEN_1_LOGIN,
            Constants.AppEventsConstants.INTRO_SCREEN_2_LOGIN,
            Constants.AppEventsConstants.INTRO_SCREEN_3_LOGIN};
    private static final String[] SKIP_EVENTS = {
            Constants.AppEventsConstants.INTRO_SCREEN_1_SKIP,
            Constants.AppEventsConstants.INTRO_SCREEN_2_SKIP,
            Constants.AppEventsConstants.INTRO_SCREEN_3_SKIP};

    private ViewPager pager;
    /**
     * Starts at 0, the pager's first page; only onPageSelected changes it.
     */
    private int currentPage;

    public static Intent createIntent(Context context) {
        return new Intent(context, ExplanationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is a static field shared by all screens, so it is set here for this screen's logs
        // and as the Volley tag of the guest request.
        TAG = ExplanationActivity.class.getSimpleName();
        setContentView(R.layout.activity_explanation);

        pager = findViewById(R.id.pager);
        pager.setAdapter(new IntroPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only forward moves count as swipes: going back from page 2 to page 1 logs just
                // the screen event for page 1.
                if (position > currentPage) {
                    logEvent(SWIPE_EVENTS[currentPage]);
                }
                currentPage = position;
                logEvent(SCREEN_EVENTS[position]);
            }
        });
        // The listener reports only pages reached later, so the first page's screen event is
        // logged here.
        logEvent(SCREEN_EVENTS[0]);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(LOGIN_EVENTS[currentPage]);
                startActivity(LoginActivity.createIntent(ExplanationActivity.this));
            }
        });

        findViewById(R.id.btn_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last page has a create event: with three pages, this logs only when
                // currentPage is 2.
                if (currentPage == PAGE_TITLES.length - 1) {
                    logEvent(Constants.AppEventsConstants.INTRO_SCREEN_3_CREATE);
                }
                startActivity(SelectUsernameActivity.createIntent(ExplanationActivity.this));
            }
        });

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(SKIP_EVENTS[currentPage]);
                // The dialog stays up until onUserDataUpdated or the default error listener
                // dismisses it.
                showProgressDialog();
                OnePulseApi.createGuest(TAG, new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        updateUserData(user);
                    }
                }, getDefaultErrorListener());
            }
        });
    }

    /**
     * The guest is signed in: as after a login, the main screen opens in its place.
     */
    @Override
    protected void onUserDataUpdated(User user) {
        dismissProgressDialog();
        // The locale is worked out again from the guest user just stored, so the main screen opens
        // in that user's language.
        applyLocale();
        startActivity(SectionsActivity.createIntent(this));
        // Finishing the intro keeps Back on the main screen from returning to it.
        finish();
    }

    private void logEvent(String event) {
        AnalyticManager.logEvent(event, new HashMap<String, String>());
    }

    /**
     * One page per title and text, built in code.
     */
    private class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 24dp turned into pixels, used around the page and above the text.
            int padding = (int) Utils.dp2px(getResources(), 24);

            LinearLayout page = new LinearLayout(ExplanationActivity.this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setPadding(padding, padding, padding, padding);

            TextView title = new TextView(ExplanationActivity.this);
            title.setText(PAGE_TITLES[position]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            page.addView(title);

            TextView text = new TextView(ExplanationActivity.this);
            text.setText(PAGE_TEXTS[position]);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setPadding(0, padding, 0, 0);
            page.addView(text);

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }
}
