package com.cyralia.onepulse.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

/**
 * Binds the fields every pulse card inherits. The subclass bindings run it first, on their own
 * layouts, so all three lookups are optional and leave null where a layout lacks the id.
 * PulseFragment has no binding of its own and is bound by this class alone.
 */
public class BasePulseFragment_ViewBinding implements Unbinder {
  private BasePulseFragment target;

  public BasePulseFragment_ViewBinding(BasePulseFragment target, View source) {
    this.target = target;

    // The card view is usually the root, which findViewById also matches.
    target.cardView = Utils.findOptionalViewAsType(source, R.id.pulse_card_view, "field 'cardView'", NonScrollableCardView.class);
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.pulse_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.dummyContent = Utils.findOptionalViewAsType(source, R.id.pulse_dummy_content, "field 'dummyContent'", View.class);
  }

  @Override
  public void unbind() {
    BasePulseFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.recyclerView = null;
    target.dummyContent = null;
  }
}
