// Stand-in for the YouTube Android Player API's player view, which no registry serves: YouTube can't be reached
// here, so the player loads no video; it shows the id of the video it was asked to play and keeps it
// (getLoadedVideoId), after reporting a successful initialisation on the main thread.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    private String loadedVideoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, videoId -> {
            loadedVideoId = videoId;
            setText("Video " + videoId);
        }, false));
    }

    public String getLoadedVideoId() {
        return loadedVideoId;
    }
}
