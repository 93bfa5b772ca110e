/*
 * Draws a badge made of three parts: a background shape whose left end is rounded by half the
 * badge height, a ring or filled circle at the left holding text that shrinks until it fits, and
 * optional sub text to the right of the circle. init reads the attributes through the public
 * setters, then initPaints builds the paints and the background drawable from those fields, and
 * onDraw and onMeasure read both. Several setters only store their value and invalidate, so
 * initPaints must run again before the background, the automatic text size and the sub text paint
 * follow them. State goes through a Bundle, and initPaints runs again on restore.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;

public class RewardBadgeView extends View {
	/**
	 * Bundle key under which the superclass state is nested; each of the other keys holds one
	 * attribute that onRestoreInstanceState reads back through its setter.
	 */
	private static final String INSTANCE_STATE = "saved_instance";
	private static final String REWARD_SHAPE = "rewardShape";
	private static final String REWARD_BACK_COLOR = "rewardBackColor";
	private static final String REWARD_RING_COLOR = "rewardRingColor";
	private static final String REWARD_RING_PADDING = "rewardRingPadding";
	private static final String REWARD_BADGE_HEIGHT = "rewardBadgeHeight";
	private static final String REWARD_BADGE_TEXT = "rewardBadgeText";
	private static final String REWARD_BADGE_TEXT_SIZE = "rewardBadgeTextSize";
	private static final String REWARD_BADGE_TEXT_COLOR = "rewardBadgeTextColor";
	private static final String REWARD_BADGE_TEXT_STYLE = "rewardBadgeTextStyle";
	private static final String REWARD_RING_WIDTH = "rewardRingWidth";
	private static final String REWARD_ALPHA = "rewardAlpha";
	private static final String REWARD_SUB_TEXT = "rewardSubText";
	private static final String REWARD_SUB_TEXT_COLOR = "rewardSubTextColor";
	private static final String REWARD_SUB_TEXT_PADDING_LEFT = "rewardSubTextPaddingLeft";
	private static final String REWARD_SUB_TEXT_PADDING_RIGHT = "rewardSubTextPaddingRight";
	private static final String REWARD_SUB_TEXT_SIZE = "rewardSubTextSize";

	/**
	 * Values for rewardBadgeTextStyle; any value other than STYLE_BOLD or STYLE_ITALIC falls back
	 * to the normal typeface.
	 */
	public static final int STYLE_NORMAL = 0; // Default
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;

	/**
	 * Static, so every instance shares these three typefaces and they are created once for the
	 * class rather than once per view.
	 */
	private static Typeface normal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	private static Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	private static Typeface italic = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);

	/**
	 * Values for rewardShape; SHAPE_CIRCLE fills the circle, and any other value strokes it as a
	 * ring.
	 */
	public static final int SHAPE_RING = 0; // Default
	public static final int SHAPE_CIRCLE = 1;

	private int rewardShape = SHAPE_RING;

	/**
	 * Background shape built in initPaints and drawn first in onDraw; it is null until initPaints
	 * has run.
	 */
	private ShapeDrawable mDrawable;
	private Paint rewardTextPaint;
	private Paint rewardSubTextPaint;
	private Paint rewardCirclePaint;

	private int rewardBackColor;

	private int rewardRingColor;
	private float rewardRingPadding;
	private float rewardRingWidth;

	private int rewardBadgeTextColor;
	/**
	 * The value -1 asks initPaints to derive the size from the badge height; onDraw overwrites
	 * this field with the size it actually drew at after shrinking.
	 */
	private float rewardBadgeTextSize;

	private float rewardBadgeHeight;
	/**
	 * Opacity of the background drawable only, scaled to 0–255 in initPaints; for example 0.5
	 * becomes Math.round(127.5) = 128.
	 */
	private float rewardAlpha;

	private String rewardBadgeText;
	private int rewardBadgeTextStyle;

	private String rewardSubText;
	private int rewardSubTextColor;
	private float rewardSubTextSize;
	private float rewardSubTextPaddingRight;
	private float rewardSubTextPaddingLeft;

	public RewardBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Unset attributes fall back to the defaults given below, with dimension defaults
		// converted from dp or sp through Utils.
		TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RewardBadgeView, 0, 0);

		try {
			// These setters run before initPaints, so the paint fields are still null; their null
			// guards make them store the value only, and initPaints applies it afterwards.
			setRewardShape(ta.getInteger(R.styleable.RewardBadgeView_rewardShape, SHAPE_RING));
			setRewardBackColor(ta.getColor(R.styleable.RewardBadgeView_rewardBackColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
			setRewardRingColor(ta.getColor(R.styleable.RewardBadgeView_rewardRingColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
			setRewardRingPadding(ta.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardRingPadding, (int) Utils.dp2px(getResources(), 2)));
			setRewardBadgeText(ta.getString(R.styleable.RewardBadgeView_rewardBadgeText));
			setRewardBadgeTextSize(ta.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardBadgeTextSize, -1));
			setRewardBadgeTextStyle(ta.getInteger(R.styleable.RewardBadgeView_rewardBadgeTextStyle, STYLE_NORMAL));
			setRewardBadgeTextColor(ta.getColor(R.styleable.RewardBadgeView_rewardBadgeTextColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
			setRewardBadgeHeight(ta.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardBadgeHeight, (int) Utils.dp2px(getResources(), 35)));
			setRewardRingWidth(ta.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardRingWidth, (int) Utils.dp2px(getResources(), 1)));
			setRewardAlpha(ta.getFloat(R.styleable.RewardBadgeView_rewardAlpha, 1));
			setRewardSubText(ta.getString(R.styleable.RewardBadgeView_rewardSubText));
			setRewardSubTextColor(ta.getColor(R.styleable.RewardBadgeView_rewardSubTextColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
			setRewardSubTextSize(ta.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardSubTextSize, (int) Utils.sp2px(getResources(), 14)));
			setRewardSubTextPaddingRight(ta.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardSubTextPaddingRight, (int) Utils.dp2px(getResources(), 0)));
			setRewardSubTextPaddingLeft(ta.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardSubTextPaddingLeft, (int) Utils.dp2px(getResources(), 0)));
		} finally {
			// Recycled in finally, so the TypedArray is returned even if one of the lookups
			// throws.
			ta.recycle();
		}

		initPaints();
		// In the layout editor a badge with no text gets "$", so the preview has text to draw.
		if (TextUtils.isEmpty(rewardBadgeText) && isInEditMode()) {
			setRewardBadgeText("$");
		}
	}

	/**
	 * Rebuilds all three paints and the background drawable from the current fields and replaces
	 * the earlier objects. Call it after changing the height, ring padding, sub text, sub text
	 * size, sub text paddings or alpha, because those setters do not touch the paints or the
	 * drawable.
	 */
	public void initPaints() {
		// Text Paint
		rewardTextPaint = new Paint();
		rewardTextPaint.setAntiAlias(true);
		rewardTextPaint.setStyle(Paint.Style.FILL);
		rewardTextPaint.setColor(rewardBadgeTextColor);
		// With no explicit size, the text starts at the height minus 3.8 ring paddings: a 35 px
		// badge with 2 px padding gives 35 − 7.6 = 27.4 px, and onDraw may shrink it further.
		rewardTextPaint.setTextSize(rewardBadgeTextSize == -1 ? rewardBadgeHeight - (rewardRingPadding * 3.8f) : rewardBadgeTextSize);
		applyRewardTextStyleToPaint();

		// Sub Text Paint
		rewardSubTextPaint = new Paint();
		rewardSubTextPaint.setAntiAlias(true);
		rewardSubTextPaint.setStyle(Paint.Style.FILL);
		rewardSubTextPaint.setColor(rewardSubTextColor);
		rewardSubTextPaint.setTextSize(rewardSubTextSize);

		// Circle Paint
		rewardCirclePaint = new Paint();
		rewardCirclePaint.setAntiAlias(true);
		rewardCirclePaint.setColor(rewardRingColor);
		// This must follow the creation of the paint, because applyRewardShapeToPaint returns
		// early while the paint is null.
		applyRewardShapeToPaint();

		float r = rewardBadgeHeight / 2;
		// Corner radii come in pairs for top-left, top-right, bottom-right and bottom-left. The
		// left corners are rounded by half the height, which makes the left end a semicircle
		// behind the badge circle, and the right corners stay square.
		float[] outerR = new float[]{r, r, 0, 0, 0, 0, r, r};

		RectF inset = new RectF();
		inset.left = 0;
		inset.top = 0;
		// The width is the badge height plus either the right padding, when there is no sub text,
		// or the measured sub text plus both sub text paddings; for example 35 + 40 + 4 + 6 = 85
		// px. onMeasure uses the same formula.
		inset.right = rewardBadgeHeight + (TextUtils.isEmpty(rewardSubText) ? getPaddingRight() : rewardSubTextPaint.measureText(rewardSubText) + rewardSubTextPaddingLeft + rewardSubTextPaddingRight);
		inset.bottom = rewardBadgeHeight;

		RoundRectShape rr = new RoundRectShape(outerR, inset, outerR);
		mDrawable = new ShapeDrawable(rr);
		// assign the color of our background
		mDrawable.getPaint().setColor(rewardBackColor);
		// The alpha is set after the color because Paint.setColor also replaces the alpha channel.
		mDrawable.getPaint().setAlpha(Math.round(rewardAlpha * 255));
		mDrawable.setBounds((int) inset.left, (int) inset.top, (int) inset.right, (int) inset.bottom);
	}

	private void applyRewardShapeToPaint() {
		if (rewardCirclePaint == null) return;
		// Any value other than SHAPE_CIRCLE, including an unknown one, is drawn as a ring with the
		// current ring width.
		if (rewardShape != SHAPE_CIRCLE) {
			rewardCirclePaint.setStyle(Paint.Style.STROKE);
			rewardCirclePaint.setStrokeWidth(rewardRingWidth);
		} else {
			rewardCirclePaint.setStyle(Paint.Style.FILL);
		}
	}

	private void applyRewardTextStyleToPaint() {
		if (rewardTextPaint == null) return;
		if (rewardBadgeTextStyle == STYLE_BOLD) {
			rewardTextPaint.setTypeface(bold);
		} else if (rewardBadgeTextStyle == STYLE_ITALIC) {
			rewardTextPaint.setTypeface(italic);
		} else {
			rewardTextPaint.setTypeface(normal);
		}
	}

	public int getRewardShape() {
		return rewardShape;
	}

	/**
	 * Takes effect on the existing paint at once, and switching to a ring also applies the current
	 * ring width again.
	 */
	public void setRewardShape(int rewardShape) {
		this.rewardShape = rewardShape;
		applyRewardShapeToPaint();
		invalidate();
	}

	public int getRewardBackColor() {
		return rewardBackColor;
	}

	public void setRewardBackColor(int rewardBackColor) {
		this.rewardBackColor = rewardBackColor;
		invalidate();
	}

	public int getRewardRingColor() {
		return rewardRingColor;
	}

	public void setRewardRingColor(int rewardRingColor) {
		this.rewardRingColor = rewardRingColor;
		if (rewardCirclePaint != null) rewardCirclePaint.setColor(rewardRingColor);
		invalidate();
	}

	public float getRewardRingPadding() {
		return rewardRingPadding;
	}

	public void setRewardRingPadding(float rewardRingPadding) {
		this.rewardRingPadding = rewardRingPadding;
		invalidate();
	}

	public String getRewardBadgeText() {
		return rewardBadgeText;
	}

	public void setRewardBadgeText(String rewardBadgeText) {
		this.rewardBadgeText = rewardBadgeText;
		invalidate();
	}

	public float getRewardBadgeTextSize() {
		return rewardBadgeTextSize;
	}

	/**
	 * Updates the paint immediately; the -1 rule for an automatic size is applied only inside
	 * initPaints.
	 */
	public void setRewardBadgeTextSize(float rewardBadgeTextSize) {
		this.rewardBadgeTextSize = rewardBadgeTextSize;
		if (rewardTextPaint != null) rewardTextPaint.setTextSize(rewardBadgeTextSize);
		invalidate();
	}

	public int getRewardBadgeTextColor() {
		return rewardBadgeTextColor;
	}

	public void setRewardBadgeTextColor(int rewardBadgeTextColor) {
		this.rewardBadgeTextColor = rewardBadgeTextColor;
		if (rewardTextPaint != null) rewardTextPaint.setColor(rewardBadgeTextColor);
		invalidate();
	}

	public int getRewardBadgeTextStyle() {
		return rewardBadgeTextStyle;
	}

	public void setRewardBadgeTextStyle(int rewardBadgeTextStyle) {
		this.rewardBadgeTextStyle = rewardBadgeTextStyle;
		applyRewardTextStyleToPaint();
		invalidate();
	}

	public float getRewardBadgeHeight() {
		return rewardBadgeHeight;
	}

	/**
	 * onDraw uses the new height for the circle and the text at once. The background keeps its old
	 * bounds until initPaints runs, and the measured size changes only on the next layout pass.
	 */
	public void setRewardBadgeHeight(float rewardBadgeHeight) {
		this.rewardBadgeHeight = rewardBadgeHeight;
		invalidate();
	}

	public float getRewardRingWidth() {
		return rewardRingWidth;
	}

	public void setRewardRingWidth(float rewardRingWidth) {
		this.rewardRingWidth = rewardRingWidth;
		applyRewardShapeToPaint();
		invalidate();
	}

	public float getRewardAlpha() {
		return rewardAlpha;
	}

	public void setRewardAlpha(float rewardAlpha) {
		this.rewardAlpha = rewardAlpha;
		invalidate();
	}

	public String getRewardSubText() {
		return rewardSubText;
	}

	public void setRewardSubText(String rewardSubText) {
		this.rewardSubText = rewardSubText;
		invalidate();
	}

	public int getRewardSubTextColor() {
		return rewardSubTextColor;
	}

	public void setRewardSubTextColor(int rewardSubTextColor) {
		this.rewardSubTextColor = rewardSubTextColor;
		if (rewardSubTextPaint != null) rewardSubTextPaint.setColor(rewardSubTextColor);
		invalidate();
	}

	public float getRewardSubTextSize() {
		return rewardSubTextSize;
	}

	/**
	 * Only stored: the sub text paint keeps its old size, so the sub text is drawn and measured at
	 * that size until initPaints recreates the paint.
	 */
	public void setRewardSubTextSize(float rewardSubTextSize) {
		this.rewardSubTextSize = rewardSubTextSize;
		invalidate();
	}

	public float getRewardSubTextPaddingRight() {
		return rewardSubTextPaddingRight;
	}

	public void setRewardSubTextPaddingRight(float rewardSubTextPaddingRight) {
		this.rewardSubTextPaddingRight = rewardSubTextPaddingRight;
		invalidate();
	}

	public float getRewardSubTextPaddingLeft() {
		return rewardSubTextPaddingLeft;
	}

	public void setRewardSubTextPaddingLeft(float rewardSubTextPaddingLeft) {
		this.rewardSubTextPaddingLeft = rewardSubTextPaddingLeft;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is drawn first so the circle and the text land on top of it.
		mDrawable.draw(canvas);
		float cx = rewardBadgeHeight / 2f;
		float cy = rewardBadgeHeight / 2f;
		// The circle is inset by the ring padding plus the ring width; a 35 px badge with 2 px
		// padding and a 1 px ring gets a radius of 17.5 − 3 = 14.5 px.
		float radius = (rewardBadgeHeight / 2f) - (rewardRingPadding + rewardRingWidth);
		canvas.drawCircle(cx, cy, radius, rewardCirclePaint);

		// measure text width
		float textSize = rewardTextPaint.getTextSize();
		float textWidth = rewardTextPaint.measureText(rewardBadgeText);
		final float cpadding = rewardRingPadding + (rewardShape == SHAPE_RING ? rewardRingWidth * 2 : 0);
		// The circle's diameter less the padding, and less twice the ring width for a ring.
		// Continuing the example, that is 29 − (2 + 2) = 25 px for a ring, or 27 px for a filled
		// circle.
		final float availableWidth = (rewardBadgeHeight / 2f - (rewardRingPadding + rewardRingWidth)) * 2 - cpadding;

		// shrink the text until it fits inside the circle
		while (textWidth > availableWidth) {
			textSize--;
			rewardTextPaint.setTextSize(textSize);
			textWidth = rewardTextPaint.measureText(rewardBadgeText);
		}

		if (rewardBadgeTextSize != textSize) {
			// Written back so that the getter and the saved state report the size actually drawn.
			rewardBadgeTextSize = textSize;
		}

		float textXOffset = rewardBadgeHeight / 2f - rewardTextPaint.measureText(rewardBadgeText) / 2f;
		// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
		// down until the middle of the glyphs sits on the badge's horizontal center line.
		float textYOffset = rewardBadgeHeight / 2f - ((rewardTextPaint.descent() + rewardTextPaint.ascent()) / 2);

		canvas.drawText(rewardBadgeText, textXOffset, textYOffset, rewardTextPaint);

		if (!TextUtils.isEmpty(rewardSubText)) {
			// The sub text starts just right of the circle: the badge height less the ring
			// padding, plus the sub text's left padding.
			float subTextXOffset = rewardBadgeHeight - rewardRingPadding + rewardSubTextPaddingLeft;
			float subTextYOffset = rewardBadgeHeight / 2f - ((rewardSubTextPaint.descent() + rewardSubTextPaint.ascent()) / 2);

			canvas.drawText(rewardSubText, subTextXOffset, subTextYOffset, rewardSubTextPaint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the same width formula as the background bounds in initPaints; the height is just
		// the badge height, truncated to an int.
		int prefferedWidth = (int) (rewardBadgeHeight + (TextUtils.isEmpty(rewardSubText) ? getPaddingRight() : rewardSubTextPaint.measureText(rewardSubText) + rewardSubTextPaddingLeft + rewardSubTextPaddingRight));
		int prefferedHeight = (int) rewardBadgeHeight;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int measuredWidth = prefferedWidth;
		int measuredHeight = prefferedHeight;

		// Width
		if (widthMode == MeasureSpec.EXACTLY) {
			measuredWidth = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			measuredWidth = Math.min(prefferedWidth, widthSize);
		}

		// Height
		if (heightMode == MeasureSpec.EXACTLY) {
			measuredHeight = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			measuredHeight = Math.min(prefferedHeight, heightSize);
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is nested under its own key, so onRestoreInstanceState can hand it
		// back unchanged.
		bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());

		bundle.putInt(REWARD_SHAPE, getRewardShape());
		bundle.putInt(REWARD_BACK_COLOR, getRewardBackColor());
		bundle.putInt(REWARD_RING_COLOR, getRewardRingColor());
		bundle.putFloat(REWARD_RING_PADDING, getRewardRingPadding());
		bundle.putFloat(REWARD_BADGE_HEIGHT, getRewardBadgeHeight());
		bundle.putString(REWARD_BADGE_TEXT, getRewardBadgeText());
		bundle.putFloat(REWARD_BADGE_TEXT_SIZE, getRewardBadgeTextSize());
		bundle.putInt(REWARD_BADGE_TEXT_COLOR, getRewardBadgeTextColor());
		bundle.putInt(REWARD_BADGE_TEXT_STYLE, getRewardBadgeTextStyle());
		bundle.putFloat(REWARD_RING_WIDTH, getRewardRingWidth());
		bundle.putFloat(REWARD_ALPHA, getRewardAlpha());
		bundle.putString(REWARD_SUB_TEXT, getRewardSubText());
		bundle.putInt(REWARD_SUB_TEXT_COLOR, getRewardSubTextColor());
		bundle.putFloat(REWARD_SUB_TEXT_SIZE, getRewardSubTextSize());
		bundle.putFloat(REWARD_SUB_TEXT_PADDING_LEFT, getRewardSubTextPaddingLeft());
		bundle.putFloat(REWARD_SUB_TEXT_PADDING_RIGHT, getRewardSubTextPaddingRight());

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			// The setters replay each saved value, and initPaints then rebuilds the paints and the
			// background from them, because several of the setters only store the field.
			setRewardShape(bundle.getInt(REWARD_SHAPE));
			setRewardBackColor(bundle.getInt(REWARD_BACK_COLOR));
			setRewardRingColor(bundle.getInt(REWARD_RING_COLOR));
			setRewardRingPadding(bundle.getFloat(REWARD_RING_PADDING));
			setRewardBadgeHeight(bundle.getFloat(REWARD_BADGE_HEIGHT));
			setRewardBadgeText(bundle.getString(REWARD_BADGE_TEXT));
			setRewardBadgeTextSize(bundle.getFloat(REWARD_BADGE_TEXT_SIZE));
			setRewardBadgeTextColor(bundle.getInt(REWARD_BADGE_TEXT_COLOR));
			setRewardBadgeTextStyle(bundle.getInt(REWARD_BADGE_TEXT_STYLE));
			setRewardRingWidth(bundle.getFloat(REWARD_RING_WIDTH));
			setRewardAlpha(bundle.getFloat(REWARD_ALPHA));
			setRewardSubText(bundle.getString(REWARD_SUB_TEXT));
			setRewardSubTextColor(bundle.getInt(REWARD_SUB_TEXT_COLOR));
			setRewardSubTextSize(bundle.getFloat(REWARD_SUB_TEXT_SIZE));
			setRewardSubTextPaddingLeft(bundle.getFloat(REWARD_SUB_TEXT_PADDING_LEFT));
			setRewardSubTextPaddingRight(bundle.getFloat(REWARD_SUB_TEXT_PADDING_RIGHT));

			initPaints();

			// Only the nested super state goes on to View here; a Parcelable that is not a Bundle
			// is passed through untouched below.
			super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
			return;
		}
		super.onRestoreInstanceState(state);
	}

}
