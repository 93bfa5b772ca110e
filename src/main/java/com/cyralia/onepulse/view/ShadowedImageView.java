/*
 * Rounded image view that can draw a vertical gradient over the lower part of its image, turned on
 * by the with_shadow attribute or by setWithShadow. initPaints creates the gradient drawable, each
 * draw gives it bounds, and the flag is saved alongside the superclass state.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.cyralia.onepulse.R;

public class ShadowedImageView extends RoundedImageView {
	private int SHADOW_START_COLOR = Color.parseColor("#96000000");
	private int SHADOW_END_COLOR = Color.parseColor("#00000000");
	private boolean isWithShadow;
	private GradientDrawable linearGradient;
	private static final String IS_SHADOWED = "is_shadowed";
	private static final String SUPER_STATE = "super_state";

	public ShadowedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public ShadowedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ShadowedImageView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ShadowedImageView, 0, 0);

		try {
			setWithShadow(ta.getBoolean(R.styleable.ShadowedImageView_with_shadow, false));
		} finally {
			ta.recycle();
		}

		initPaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec sizes whatever the mode, so the view takes the size the parent passes and
		// ignores the image's own dimensions.
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	private void initPaints() {
		// BOTTOM_TOP puts SHADOW_START_COLOR at the bottom edge and fades to SHADOW_END_COLOR at
		// the top of the band.
		linearGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
				SHADOW_START_COLOR, SHADOW_END_COLOR
		});

	}

	protected void drawShadow(Canvas canvas) {
		// The bounds are set again on each draw from the current size; the band starts at height /
		// 2.8, for example 100 px down a 280 px view, and runs to the bottom.
		linearGradient.setBounds(0, (int) (getHeight() / 2.8f), getWidth(), getHeight());
		linearGradient.draw(canvas);
	}

	public boolean isWithShadow() {
		return isWithShadow;
	}

	public void setWithShadow(boolean isWithShadow) {
		this.isWithShadow = isWithShadow;
		invalidate();
	}

	public void setViewHeight(int height) {
		// Requires layout params to be present, as they are once the view has been inflated or
		// added to a parent.
		getLayoutParams().height = height;
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super.onDraw so the gradient lies on top of the image.
		if (isWithShadow) drawShadow(canvas);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();

		bundle.putBoolean(IS_SHADOWED, isWithShadow);
		bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			setWithShadow(bundle.getBoolean(IS_SHADOWED));
			state = bundle.getParcelable(SUPER_STATE);

			initPaints();
		}
		super.onRestoreInstanceState(state);
	}

}
