/*
 * Base class for shareable result rows. It gives subclasses three helpers. showShareBar slides a
 * row's content sideways to reveal or hide the share button. animateCheck plays the check mark's
 * grow-in or shrink-out. generateShareItem writes the row as a JPEG into the app's external
 * pictures folder and wraps a FileProvider URI for that file in a ShareEvent. The check mark's
 * visibility acts as the selection flag throughout: animateCheck reads it when it starts and
 * changes it only inside its animation listeners.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindInt;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.ShareEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHolder extends RecyclerView.ViewHolder {



    /**
     * Snapshot files are named with this prefix, an underscore and the adapter position, so
     * position 3 writes onePulseShareItem_3.jpg and overwrites any earlier snapshot for that
     * position.
     */
    public static final String SHARE_TAG_PREFIX = "onePulseShareItem";



    /**
     * Durations in milliseconds taken from the platform's short and medium animation times; the
     * check mark hides with the shorter one and shows with the longer one.
     */
    @BindInt(android.R.integer.config_shortAnimTime)
    int hideAnimationDuration;

    @BindInt(android.R.integer.config_mediumAnimTime)
    int showAnimationDuration;




    public ShareHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }


    /**
     * The direction comes from the mark's current visibility. A visible mark shrinks from 1.0 to
     * 0.6 and fades to 0, while a hidden mark grows from 0.5 to 1.0 and fades to 1. Both fades
     * start at alpha 0.5.
     */
    protected void animateCheck(final RecyclerView.ViewHolder holder, final View isChecked) {
        final boolean selected = isChecked.getVisibility() == View.VISIBLE;
        float initialScale;
        float finalScale;
        float finalAlpha;
        if (selected) {
            initialScale = 1.0f;
            finalScale = 0.6f;
            finalAlpha = 0.0f;
        } else {
            initialScale = 0.5f;
            finalScale = 1.0f;
            finalAlpha = 1.0f;
        }
        Animator scaleX =
                ObjectAnimator.ofFloat(isChecked, "scaleX", initialScale, finalScale);
        Animator scaleY =
                ObjectAnimator.ofFloat(isChecked, "scaleY", initialScale, finalScale);
        Animator alpha = ObjectAnimator.ofFloat(isChecked, "alpha", 0.5f, finalAlpha);
        scaleX.setInterpolator(new OvershootInterpolator());
        scaleY.setInterpolator(new OvershootInterpolator());
        // With the anticipate curve, the fade-out briefly rises above 0.5 before dropping; with
        // the accelerate curve, the fade-in starts slowly.
        if (selected) {
            alpha.setInterpolator(new AnticipateInterpolator());
        } else {
            alpha.setInterpolator(new AccelerateInterpolator());
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(selected ? hideAnimationDuration : showAnimationDuration);
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Transient state tells RecyclerView not to recycle this row's view while the
                // animation runs.
                holder.itemView.setHasTransientState(true);
                // The mark is made visible at the start so its growth can be seen, and on a hide
                // it stays visible until the end so the shrink can be seen.
                if (!selected) {
                    isChecked.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                holder.itemView.setHasTransientState(false);
                if (selected) {
                    isChecked.setVisibility(View.INVISIBLE);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Without animation, translation and visibility are all set at once. With animation, hiding
     * removes the button and mark first and then slides the container back to 0. Showing slides
     * the container by share_btn_width and reveals the button and mark only in onAnimationEnd, so
     * they appear after the gap has opened.
     */
    protected void showShareBar(final View shareContainer, final View shareBtn,
                             final View isChecked,
                             final boolean show,
                             final boolean checkSelected, final boolean animate) {
        if (!animate) {
            shareContainer.setTranslationX(show ?
                    shareContainer.getResources().getDimensionPixelSize(R.dimen.share_btn_width) : 0f);
            shareBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            isChecked.setVisibility(checkSelected ? View.VISIBLE : View.INVISIBLE);
        } else {
            if(!show) {
                shareBtn.setVisibility(View.INVISIBLE);
                isChecked.setVisibility(View.INVISIBLE);
            }

            // ViewCompat.animate starts on its own, so no start call is needed; a new call on the
            // same view replaces the running slide.
            ViewCompat.animate(shareContainer)
                    .translationX(show ?
                                  shareContainer.getResources().
                                          getDimensionPixelSize(R.dimen.share_btn_width) : 0f)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            if(show) {
                                shareBtn.setVisibility(View.VISIBLE);
                                isChecked.setVisibility(checkSelected ? View.VISIBLE : View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    });
        }
    }

    /**
     * Enables the drawing cache, reads the row's bitmap, and writes it as a JPEG at quality 95. On
     * IOException it prints the stack trace and returns null. The cache is turned off again on
     * every path.
     */
    protected ShareEvent generateShareItem(View itemView, int position) {
        itemView.setDrawingCacheEnabled(true);
        Bitmap bitmap = itemView.getDrawingCache();
        try{
            String fileNameWithoutExt = SHARE_TAG_PREFIX + "_" + position;

            // getExternalFilesDir is the app's own external folder, and the same position always
            // maps to the same file.
            File file = new File(itemView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileNameWithoutExt + ".jpg");

            // try-with-resources closes the stream even if compress or flush throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {

                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

                fos.flush();
            }
            // The authority is the app's package name plus ".provider"; FileProvider accepts it
            // only if a provider with that authority covers this folder.
            Uri uri = FileProvider.getUriForFile(itemView.getContext(),
                    itemView.getContext().getApplicationContext().getPackageName() + ".provider", file);
            ShareEvent event = new ShareEvent(uri, position);
            return event;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs after either the return or the catch, so the cache never stays enabled.
            itemView.setDrawingCacheEnabled(false);
        }
        return null;
    }
}
