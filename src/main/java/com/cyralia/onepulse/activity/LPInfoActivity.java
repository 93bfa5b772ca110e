/*
 * Shows the current user's avatar, name, level and experience points, plus how many points remain
 * until the next level. The two info lines are built from format strings read out of the layout's
 * own TextView text in onCreate, so each of those texts must hold two format slots. Everything is
 * refreshed in onResume, and the avatar load is cancelled in onPause.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class LPInfoActivity extends BaseActivity {

    /**
     * Passed to getUrl to pick the avatar image size for this screen.
     */
    @BindDimen(R.dimen.lp_avatar_size) int avatar_size;

    @BindString(R.string.level) String level;
    @BindString(R.string.xp) String xp;

    @BindView(R.id.imageProgressBar) ProgressBar imageProgressBar;
    @BindView(R.id.profileImage) CircleImageView profileImage;
    @BindView(R.id.userName) TextView userName;
    @BindView(R.id.currentInfo) TextView currentInfo;
    @BindView(R.id.nextInfo) TextView nextInfo;

    private String currentInfoFormat;
    private String nextInfoFormat;


    public static Intent createIntent(Context context) {
        return new Intent(context, LPInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lpinfo);

        ButterKnife.bind(this);

        // The layout's placeholder text serves as the format pattern. It must be read here, before
        // init overwrites the views in onResume.
        currentInfoFormat = currentInfo.getText().toString();
        nextInfoFormat = nextInfo.getText().toString();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setProgressBarColorForPreLollipop(imageProgressBar,R.color.progress_bar_lp);

        setTitleForActionBar(getString(R.string.levels_and_points));

    }

    @Override
    protected void onResume() {
        super.onResume();

        init();
    }

    private void init() {
        // Without a current user, the screen keeps its layout defaults.
        if (getCurrentUser() == null) {
            return;
        }

        imageProgressBar.setVisibility(View.VISIBLE);
        // A missing avatar or an empty URL skips the load and shows the bundled placeholder image.
        if (getCurrentUser().getAvatar() != null && !TextUtils.isEmpty(getCurrentUser().getAvatar().getUrl())) {
            ImageUtils.loadImage(this, getCurrentUser().getAvatar().getUrl(avatar_size), profileImage,
                    new ImageUtils.LoadingListener() {
                        @Override
                        public void onSuccess() {
                            if (imageProgressBar != null) {
                                imageProgressBar.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onFail() {
                            imageProgressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            imageProgressBar.setVisibility(View.GONE);
            profileImage.setImageResource(R.drawable.profile_photo);
        }

        userName.setText(getCurrentUser().getDisplayName(this));

        // Capitalises only the first letter of the level label. For example, a label of "level"
        // and current level 3 give "Level 3". An empty label would throw at substring.
        String currentLevelText = level.substring(0,1).toUpperCase() + level.substring(1) + " " + getCurrentUser().getCurrentLevel();
        String currentPointsText = getCurrentUser().getExpPoints() + " " + xp.toUpperCase();
        String currentInfoText = String.format(currentInfoFormat, currentLevelText, currentPointsText);
        final Spannable currentInfo = new SpannableString(currentInfoText);
        // Bolds the level part. This assumes the format's first slot sits at position 0, so that
        // the level text starts the string.
        currentInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, currentLevelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.currentInfo.setText(currentInfo);

        // Points still needed are the next-level threshold minus the current points, both stored
        // as strings. For example, 500 and 320 give 180. A non-numeric value throws
        // NumberFormatException.
        String nextPointsText = String.valueOf(Integer.parseInt(getCurrentUser().getNextLevelPoints()) - Integer.parseInt(getCurrentUser().getExpPoints())) + " " + xp.toUpperCase();
        String nextLevelText = level + " " + getCurrentUser().getNextLevel();
        String nextInfoText = String.format(nextInfoFormat, nextPointsText, nextLevelText);
        final Spannable nextInfo = new SpannableString(nextInfoText);
        nextInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, nextPointsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bolds the trailing level text by counting back from the end. This only lines up when the
        // format ends with its second slot.
        nextInfo.setSpan(new StyleSpan(Typeface.BOLD), nextInfoText.length()-nextLevelText.length(), nextInfoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.nextInfo.setText(nextInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels any avatar request so it cannot land in the view while paused; onResume starts a
        // new one.
        Glide.clear(profileImage);
    }
}
