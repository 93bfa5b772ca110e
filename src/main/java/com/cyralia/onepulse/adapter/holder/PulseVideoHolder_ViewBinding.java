/*
 * Binds a PulseVideoHolder: it finds the content, thumbnail and badge views under a source view
 * and sends clicks on the play image to onPlayPressed, passing the clicked view. unbind clears
 * those fields and the play listener, and throws IllegalStateException if it runs twice.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.RewardBadgeView;

public class PulseVideoHolder_ViewBinding implements Unbinder {
  private PulseVideoHolder target;

  /**
   * The play view is held only here, so unbind can remove its listener after the holder's fields
   * are cleared.
   */
  private View playImageView;

  public PulseVideoHolder_ViewBinding(final PulseVideoHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.pulse_image, "field 'thumbnailView'", YouTubeThumbnailView.class);
    target.badgeView = Utils.findRequiredViewAsType(source, R.id.pulse_header_badge, "field 'badgeView'", RewardBadgeView.class);
    playImageView = Utils.findRequiredView(source, R.id.pulse_play_image, "method 'onPlayPressed'");
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so a double tap does not start the video activity twice.
    playImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPressed(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PulseVideoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.thumbnailView = null;
    target.badgeView = null;

    playImageView.setOnClickListener(null);
    playImageView = null;
  }
}
