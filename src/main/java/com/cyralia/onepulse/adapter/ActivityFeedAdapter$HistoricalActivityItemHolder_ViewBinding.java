/*
 * Binds a HistoricalActivityItemHolder to its item view: five views are found by type, the results
 * button and the header strip as plain views, and the purple color and purple background drawable
 * are read from resources. Taps on the results button go through a debounced listener to
 * showResult with the tapped view. unbind clears all seven view fields and removes that listener,
 * using the button reference this binding keeps.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$HistoricalActivityItemHolder_ViewBinding implements Unbinder {
  private ActivityFeedAdapter.HistoricalActivityItemHolder target;

  private View resultsBtn;

  public ActivityFeedAdapter$HistoricalActivityItemHolder_ViewBinding(final ActivityFeedAdapter.HistoricalActivityItemHolder target,
      View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.pulseTitle = Utils.findRequiredViewAsType(source, R.id.pulseTitle, "field 'pulseTitle'", TextView.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.questionText, "field 'questionText'", TextView.class);
    target.resultText = Utils.findRequiredViewAsType(source, R.id.resultText, "field 'resultText'", TextView.class);
    // The button is stored on the holder and also kept here so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.resultsBtn, "field 'resultsBtn' and method 'showResult'");
    target.resultsBtn = view;
    resultsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showResult(p0);
      }
    });
    // Looked up after the click wiring but still required; a missing header strip throws
    // IllegalStateException.
    target.pulseHeader = Utils.findRequiredView(source, R.id.pulseHeader, "field 'pulseHeader'");
    Context context = source.getContext();
    target.purple = ContextCompat.getColor(context, R.color.purple);
    target.purpleDawable = ContextCompat.getDrawable(context, R.drawable.pulse_background_shape_drawable_purple);
  }

  @Override
  public void unbind() {
    ActivityFeedAdapter.HistoricalActivityItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Unbinding twice throws before any field is cleared.
    this.target = null;

    target.avatar = null;
    target.image = null;
    target.pulseTitle = null;
    target.questionText = null;
    target.resultText = null;
    target.resultsBtn = null;
    target.pulseHeader = null;

    resultsBtn.setOnClickListener(null);
    resultsBtn = null;
  }
}
