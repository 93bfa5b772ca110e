package com.cyralia.onepulse.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.cyralia.onepulse.AppHarness;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.stackview.RevertProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level-up card's bar, inflated from the app's layout, while it reverts from full to empty. */
@RunWith(RobolectricTestRunner.class)
public class RevertProgressBarTest {

    @Test
    public void theLevelLabelMovesWithTheRevertingBar() {
        View card = LayoutInflater.from(new ContextThemeWrapper(AppHarness.app(), R.style.AppTheme))
                .inflate(R.layout.item_reward_experience, null);
        RevertProgressBar bar = card.findViewById(R.id.pulse_reward_exp_progress_bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 150);

        // drawn as the revert starts, with the bar still full
        bar.startRevert();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 150, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);

        // at rest the current level sits on its circle at the left, within the first 100 px
        float levelX = shadowOf(canvas).getDrawnTextEvent(0).x;
        assertTrue("label at " + levelX, levelX > 300);
    }
}
