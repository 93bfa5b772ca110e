/*
 * Wraps Glide calls for the app's images: each loadImage overload starts one request into an
 * ImageView, adding animation control, a fallback, placeholder and error drawables, a
 * LoadingListener, or a fixed 3:2 size. The listener overloads all go through requestListener,
 * which logs failures and reports to the caller. loadToBitmap hands the decoded Bitmap to a
 * callback instead of a view. Preload requests store their Glide targets in one static
 * PreloadCache shared by the whole process, and they stay there until deleteAllResults clears
 * them.
 */
package com.cyralia.onepulse.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Image loading through Glide, with optional listeners, placeholders and preloading.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Static, so preloads from every context accumulate here; getCache exposes it for
     * deleteAllResults.
     */
    private static final PreloadCache cache = new PreloadCache();

    public interface LoadingListener {
        void onSuccess();

        void onFail();
    }

    public interface LoadingBitmapListener {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * dontAnimate skips the cross-fade, which views that draw their own shape (circle images)
     * don't support.
     */
    public static void loadImage(Context context, String url, ImageView imageView, boolean dontAnimate) {
        // dontAnimate returns the builder, so request is reassigned before into is called.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (dontAnimate) {
            request = request.dontAnimate();
        }
        request.into(imageView);
    }

    /**
     * The fallback drawable shows while loading and when the load fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView, Drawable fallback) {
        Glide.with(context).load(url).placeholder(fallback).error(fallback).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, LoadingListener listener) {
        // listener may be null: requestListener checks it before each callback.
        Glide.with(context).load(url).listener(requestListener(url, listener)).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, LoadingListener listener,
                                 Drawable placeholder, Drawable error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error)
                .listener(requestListener(url, listener)).into(imageView);
    }

    /**
     * Loads a 3:2 crop as wide as the view (or the screen, before the view is laid out).
     */
    public static void loadImageResized3To2Ratio(Context context, String url, ImageView imageView, LoadingListener listener) {
        // Height is width * 2 / 3 in integer division: a 1080 px view gives 1080 x 720 and a 1000
        // px one gives 1000 x 666; centerCrop fills that box and cuts off the overflow.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : Utils.getScreenWidth(context);
        Glide.with(context).load(url).override(width, width * 2 / 3).centerCrop()
                .listener(requestListener(url, listener)).into(imageView);
    }

    /**
     * Loads the image as a Bitmap. The returned target can be passed to Glide.clear to cancel.
     */
    public static SimpleTarget<Bitmap> loadToBitmap(Context context, final String url, final LoadingBitmapListener listener) {
        return Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                listener.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // e can be null, in which case the log shows null as the message; onFail is called
                // after the log.
                Utils.loge(TAG, "Failed to load " + url + ": " + (e != null ? e.getMessage() : null));
                listener.onFail();
            }
        });
    }

    /**
     * Fetches the image into Glide's caches without showing it.
     */
    public static void preloadImage(Context context, String url, LoadingListener listener) {
        // preload returns the request's target, which is kept so deleteAllResults can clear it
        // later; the listener reports as it does for loadImage.
        cache.add(Glide.with(context).load(url).listener(requestListener(url, listener)).preload());
    }

    public static void preloadImages(Context context, List<String> urls) {
        for (String url : urls) {
            // Each URL adds its own target, even when the same URL is already in the cache.
            cache.add(Glide.with(context).load(url).preload());
        }
    }

    /**
     * The images preloaded so far.
     */
    public static PreloadCache getCache() {
        return cache;
    }

    /**
     * Both callbacks return false, so Glide still does its own handling afterwards: the image or
     * the error drawable is set on the target as usual.
     */
    private static RequestListener<String, GlideDrawable> requestListener(final String url, final LoadingListener listener) {
        return new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Utils.loge(TAG, "Failed to load " + url + ": " + (e != null ? e.getMessage() : null));
                if (listener != null) {
                    listener.onFail();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    listener.onSuccess();
                }
                return false;
            }
        };
    }

    /**
     * Targets of the preloads, released together when a pulse is done with its images.
     */
    public static class PreloadCache {

        /**
         * Grows by one target for every preload call and is emptied only by deleteAllResults.
         */
        private final List<Target> targets = new ArrayList<>();

        synchronized void add(Target target) {
            targets.add(target);
        }

        /**
         * Releases every preloaded image. Call on the main thread.
         */
        public synchronized void deleteAllResults() {
            for (Target target : targets) {
                // Glide.clear cancels the request if it is still running and releases its
                // resource.
                Glide.clear(target);
            }
            // Emptying the list afterwards makes a second call do nothing.
            targets.clear();
        }
    }
}
