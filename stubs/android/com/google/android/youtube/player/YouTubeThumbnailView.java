// Stand-in for the YouTube Android Player API's thumbnail view, which no registry serves: an ImageView that keeps
// the image its layout gives it. initialize() reports success with a loader (on the main thread, as later calls
// do); the loader can't fetch from YouTube here, so each setVideo() is answered with onThumbnailError.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, new Loader()));
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    private class Loader implements YouTubeThumbnailLoader {

        private OnThumbnailLoadedListener listener;
        private boolean released;

        @Override
        public void setVideo(final String videoId) {
            Log.d("YouTubeThumbnailView", "setVideo " + videoId + ": no YouTube here, thumbnail not loaded");
            post(() -> {
                if (!released && listener != null) {
                    listener.onThumbnailError(YouTubeThumbnailView.this, ErrorReason.NETWORK_ERROR);
                }
            });
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
