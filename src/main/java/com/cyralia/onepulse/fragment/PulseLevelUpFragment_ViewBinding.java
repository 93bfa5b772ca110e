/*
 * Looks up each annotated view of PulseLevelUpFragment by id, after the parent binding has run,
 * and assigns it to the matching field. A required view that is missing or of the wrong type
 * raises an exception naming the field. unbind nulls the same six fields and then the parent's.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class PulseLevelUpFragment_ViewBinding extends BasePulseFragment_ViewBinding {
	private PulseLevelUpFragment target;

	public PulseLevelUpFragment_ViewBinding(PulseLevelUpFragment target, View source) {
		super(target, source);

		this.target = target;

		target.sum = Utils.findRequiredViewAsType(source, R.id.sum, "field 'sum'", TextView.class);
		target.sumCurrency = Utils.findRequiredViewAsType(source, R.id.sumCurrency, "field 'sumCurrency'", TextView.class);
		target.messageText = Utils.findRequiredViewAsType(source, R.id.levelup_message, "field 'messageText'", TextView.class);
		target.startLevel = Utils.findRequiredViewAsType(source, R.id.levelup_start_level, "field 'startLevel'", TextView.class);
		target.endLevel = Utils.findRequiredViewAsType(source, R.id.levelup_end_level, "field 'endLevel'", TextView.class);
		target.info = Utils.findRequiredViewAsType(source, R.id.levelup_info, "field 'info'", TextView.class);
	}

	@Override
	public void unbind() {
		PulseLevelUpFragment target = this.target;
		// A second unbind finds target already null and throws, so callers must unbind exactly
		// once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.sum = null;
		target.sumCurrency = null;
		target.messageText = null;
		target.startLevel = null;
		target.endLevel = null;
		target.info = null;

		// Parent bindings are cleared last, after this class's own fields.
		super.unbind();
	}
}
