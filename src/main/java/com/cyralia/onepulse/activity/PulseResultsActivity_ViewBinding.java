package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

/**
 * ButterKnife.bind(this) in onCreate instantiates this class by name. Every field and click method
 * here must stay in step with the annotations in PulseResultsActivity.
 */
public class PulseResultsActivity_ViewBinding implements Unbinder {
  private PulseResultsActivity target;

  private View doShareBtnView;
  private View resultsPulsesView;

  public PulseResultsActivity_ViewBinding(PulseResultsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PulseResultsActivity_ViewBinding(final PulseResultsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.results_recyclerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.doShareBtn, "field 'btnDoShare' and method 'doShare'");
    target.btnDoShare = view;
    doShareBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doShare(clicked);
      }
    });
    target.shareLogo = Utils.findRequiredViewAsType(source, R.id.shareLogo, "field 'shareLogo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.results_pulses, "field 'results_pulses' and method 'onPulsesClick'");
    target.results_pulses = view;
    resultsPulsesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPulsesClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Colors and the spacing are resolved once at bind time; the spacing in whole pixels.
    target.shareAllowed = ContextCompat.getColor(context, R.color.colorControlActivated);
    target.shareNotAllowed = ContextCompat.getColor(context, R.color.groups_title_btns_grey);
    target.itemsSpacing = res.getDimensionPixelSize(R.dimen.results_items_spacing);
  }

  @Override
  public void unbind() {
    PulseResultsActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.btnDoShare = null;
    target.shareLogo = null;
    target.results_pulses = null;

    doShareBtnView.setOnClickListener(null);
    doShareBtnView = null;
    resultsPulsesView.setOnClickListener(null);
    resultsPulsesView = null;
  }
}
