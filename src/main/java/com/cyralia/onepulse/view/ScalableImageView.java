/*
 * Image view whose drawing is scaled about the center of the canvas by a factor combined from a
 * base initialScale and an adjustable scale; each setter invalidates the view so the next draw
 * uses the new value.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ScalableImageView extends AppCompatImageView {
	private final static String TAG = ScalableImageView.class.getSimpleName();
	/**
	 * The value -1 means no scale has been set, and then initialScale alone is used.
	 */
	private float scale = -1;
	private float initialScale = 1;

	public ScalableImageView(Context context) {
		super(context);
	}

	public ScalableImageView(Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ScalableImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// A scale that has been set is added to initialScale minus one; for example, an
			// initialScale of 1.2 with a scale of 1.1 gives 1.3.
			float canvasScale = scale != -1 ? (initialScale - 1f) + scale : initialScale;
			canvas.scale(canvasScale, canvasScale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			super.onDraw(canvas);
		} catch (Exception e) {
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
		invalidate();
	}

	public float getScale() {
		return scale;
	}

	public float getInitialScale() {
		return initialScale;
	}

	public void setInitialScale(float initialScale) {
		this.initialScale = initialScale;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
}
