package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;

/**
 * Plays one YouTube video, given by its id (a question's or intro's link_url), over the whole
 * screen. Back closes it.
 */
public class FullScreenVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final String TAG = "FullScreenVideoActivity";
    public static final String VIDEO_KEY = "video_key";

    private String videoKey;

    public static Intent createIntent(Context context, String videoKey) {
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra(VIDEO_KEY, videoKey);
        return intent;
    }

    /**
     * For callers that start it from a non-activity context, such as a list row's view.
     */
    public static Intent createIntentNewTask(Context context, String videoKey) {
        Intent intent = createIntent(context, videoKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        videoKey = getIntent().getStringExtra(VIDEO_KEY);
        Utils.logd(TAG, "Video key: " + videoKey);

        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player resumes the video it had; only a new one is told what to load.
        if (!wasRestored) {
            player.loadVideo(videoKey);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Utils.logd(TAG, "Player initialisation failed: " + result);
        finish();
    }
}
