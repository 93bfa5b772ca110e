/*
 * Looks up PulsePointsFragment's annotated views by id on top of the parent binding. Text views,
 * the progress bar and the rating bar get typed lookups; the xp, level-up and points layouts get
 * plain View lookups. A required view that is missing or of the wrong type raises an exception
 * naming the field. unbind clears the same eleven fields, then the parent's, and throws if it is
 * called twice.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.stackview.RevertProgressBar;
import com.whinc.widget.ratingbar.RatingBar;

public class PulsePointsFragment_ViewBinding extends BasePulseFragment_ViewBinding {
	private PulsePointsFragment target;

	public PulsePointsFragment_ViewBinding(PulsePointsFragment target, View source) {
		super(target, source);

		this.target = target;

		target.congratsView = Utils.findRequiredViewAsType(source, R.id.congratsView, "field 'congratsView'", TextView.class);
		target.bonusPlusXp = Utils.findRequiredViewAsType(source, R.id.points_plus_bonus, "field 'bonusPlusXp'", TextView.class);
		target.xpToGo = Utils.findRequiredViewAsType(source, R.id.points_xp_to_go, "field 'xpToGo'", TextView.class);
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.points_progressbar, "field 'progressBar'", RevertProgressBar.class);
		target.ratingBar = Utils.findRequiredViewAsType(source, R.id.thank_rating_bar, "field 'ratingBar'", RatingBar.class);
		// These three fields are declared as plain View, so they are bound without a type check
		// against a subclass.
		target.xpView = Utils.findRequiredView(source, R.id.xp_view, "field 'xpView'");
		target.levelUp = Utils.findRequiredView(source, R.id.level_up_layout, "field 'levelUp'");
		target.points = Utils.findRequiredView(source, R.id.points_layout, "field 'points'");
		target.sum = Utils.findRequiredViewAsType(source, R.id.sum, "field 'sum'", TextView.class);
		target.sumCurrency = Utils.findRequiredViewAsType(source, R.id.sumCurrency, "field 'sumCurrency'", TextView.class);
		target.messageText = Utils.findRequiredViewAsType(source, R.id.levelup_message, "field 'messageText'", TextView.class);
	}

	@Override
	public void unbind() {
		PulsePointsFragment target = this.target;
		// A second unbind finds target already null and throws, so callers must unbind exactly
		// once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.congratsView = null;
		target.bonusPlusXp = null;
		target.xpToGo = null;
		target.progressBar = null;
		target.ratingBar = null;
		target.xpView = null;
		target.levelUp = null;
		target.points = null;
		target.sum = null;
		target.sumCurrency = null;
		target.messageText = null;

		// Parent bindings are cleared last, after this class's own fields.
		super.unbind();
	}
}
