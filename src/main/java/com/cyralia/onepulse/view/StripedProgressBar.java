/*
 * Draws a horizontal level bar with four layers: a full-width background band, a striped fill
 * whose width follows a 0–100 progress value, the current and next level numbers at either end,
 * and a centered XP value with an optional label. The constructor reads styled XML attributes into
 * fields through the setters, then initPaints copies those colors and sizes into Paint objects
 * that onDraw uses. Progress changes can run through a ValueAnimator, and a pending level change
 * turns them into a fill-to-100, reset, refill sequence. The collapse, state and over-scroll
 * inputs fade and scale what onDraw renders, and most configuration round-trips through a Bundle
 * across state saves.
 */
package com.cyralia.onepulse.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;

public class StripedProgressBar extends View {

  /**
   * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; INSTANCE_STATE holds the
   * superclass state nested inside the same Bundle.
   */
  private static final String INSTANCE_BACKGROUND_BAR_COLOR = "backgroundBarColor";
  private static final String INSTANCE_BACKGROUND_HEIGHT = "backgroundHeight";
  private static final String INSTANCE_CURRENT_LEVEL = "currentLevel";
  private static final String INSTANCE_NEXT_LEVEL = "nextLevel";
  private static final String INSTANCE_PRIMARY_TEXT_COLOR = "primaryTextColor";
  private static final String INSTANCE_PRIMARY_TEXT_SIZE = "primaryTextSize";
  private static final String INSTANCE_PROGRESS = "progress";
  private static final String INSTANCE_PROGRESS_LEVEL_HEIGHT = "progressLevelHeight";
  private static final String INSTANCE_PROGRESS_PADDING_LEFT = "progressPaddingLeft";
  private static final String INSTANCE_PROGRESS_PADDING_RIGHT = "progressPaddingRight";
  private static final String INSTANCE_SECONDARY_TEXT_COLOR = "secondary_text_color";
  private static final String INSTANCE_SECONDARY_TEXT_SIZE = "secondaryTextSize";
  private static final String INSTANCE_STATE = "saved_instance";
  private static final String INSTANCE_XP = "xp";
  private static final String INSTANCE_XP_TEXT = "xpText";
  private static final String INSTANCE_XP_TEXT_COLOR = "xpTextColor";
  private static final String INSTANCE_XP_TEXT_TEXT_SIZE = "xpTextTextSize";
  private static final String INSTANCE_XP_VALUE_TEXT_COLOR = "xpValueTextColor";
  private static final String INSTANCE_XP_VALUE_TEXT_SIZE = "xpValueTextSize";

  /**
   * Values accepted by setState: DEFAULT and EXPANDED both clear the collapse, and COLLAPSED sets
   * collapsePercent to 100.
   */
  public static final int STATE_COLLAPSED = -1;
  public static final int STATE_DEFAULT = 0;
  public static final int STATE_EXPANDED = 1;

  /**
   * Static, so each instance's init reassigns them and every instance shares the latest ones.
   */
  private static Typeface regular;
  private static Typeface bold;

  private int state = 0;

  /**
   * Height of the striped fill, and also the width of the square slot at each end that holds a
   * level number.
   */
  protected float progressLevelHeight;
  private float backgroundHeight;
  protected float progressPaddingRight;
  protected float progressPaddingLeft;
  protected int currentLevel;
  protected int nextLevel;
  protected int xp;
  protected String xpText;
  /**
   * Percentage of the space after the left slot that the fill covers; setProgress does not clamp
   * it.
   */
  protected int progress;

  private int backgroundBarColor;
  private int primaryTextColor;
  private int secondaryTextColor;
  private int xpValueTextColor;
  private int xpTextColor;
  private float xpTextTextSize;
  private float xpValueTextSize;
  private float primaryTextSize;
  private float secondaryTextSize;
  /**
   * Scaled by 2.5 and capped at 100 in drawProgressBar, then turned into a zoom factor for the
   * fill and the XP text.
   */
  private float overScrollPercent;

  /**
   * Set by setCurrentLevel and consumed by the next animated setProgress, which then animates
   * through 100 first.
   */
  private boolean isLevelChanged;

  /**
   * Read by drawProgressBar and drawText; those formulas assume roughly 0–100, while collapse()
   * maps 0–1000 onto view alpha.
   */
  protected float collapsePercent;

  /**
   * Recomputed in every drawProgressBar call and read by drawText afterwards, so the bar must be
   * drawn before the text.
   */
  protected float overScrollWithVelocity;

  protected Paint primaryTextPaint;
  protected Paint secondaryTextPaint;
  protected Paint xpValueTextPaint;
  protected Paint xpTextPaint;

  private Paint backgroundPaint;
  private Paint progressPaint;

  /**
   * Only constructor, so the view is meant to be inflated from XML with attributes.
   */
  public StripedProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  /**
   * Attributes are read before initPaints because the paints copy color and size fields once, at
   * creation.
   */
  private void init(AttributeSet attrs) {
    regular = Utils.getTypeface(getContext(), "font/Montserrat_Regular.ttf");
    bold = Utils.getTypeface(getContext(), "font/Montserrat_Bold.ttf");
    final TypedArray ta = getContext().getTheme()
                                      .obtainStyledAttributes(attrs, R.styleable.StripedProgressBar, 0, 0);

    // Indices are positions inside R.styleable.StripedProgressBar
    try {
      setPrimaryTextColor(
        ta.getColor(4, ContextCompat.getColor(getContext(), R.color.white)));
      setSecondaryTextColor(ta.getColor(10, ContextCompat.getColor(getContext(), R.color.dimGrey)));
      setXpValueTextColor(
        ta.getColor(16, ContextCompat.getColor(getContext(), R.color.white)));
      setXpTextColor(
        ta.getColor(14, ContextCompat.getColor(getContext(), R.color.white)));
      setProgressPaddingLeft(
        ta.getDimensionPixelSize(7, 0));
      setProgressPaddingRight(
        ta.getDimensionPixelSize(8, 0));
      setBackgroundBarColor(
        ta.getColor(2, ContextCompat.getColor(getContext(), R.color.cyanLight)));
      // currentLevel is still 0 here, so this call never marks a level change.
      setCurrentLevel(ta.getInt(0, 0));
      setNextLevel(ta.getInt(1, 0));
      setXp(ta.getInt(12, 0));
      // getString returns null for an absent attribute, and setXpText keeps null, which drawText
      // treats as no label.
      setXpText(ta.getString(13));
      // Defaults: a 40dp fill inside a 60dp background band.
      setProgressLevelHeight(ta.getDimensionPixelSize(6, (int) Utils.dp2px(getResources(), 40)));
      setBackgroundHeight(ta.getDimensionPixelSize(3, (int) Utils.dp2px(getResources(), 60)));
      setProgress(ta.getInt(9, 0));
      setPrimaryTextSize(
        ta.getDimensionPixelSize(5, (int) Utils.sp2px(getResources(), 22)));
      setSecondaryTextSize(
        ta.getDimensionPixelSize(11, (int) Utils.sp2px(getResources(), 22)));
      setXpValueTextSize(
        ta.getDimensionPixelSize(17, (int) Utils.sp2px(getResources(), 14)));
      setXpTextTextSize(
        ta.getDimensionPixelSize(15, (int) Utils.sp2px(getResources(), 22)));
    } finally {
      // Recycling in finally returns the TypedArray even if one of the reads above throws.
      ta.recycle();
    }

    initPaints();

    // Only the layout editor preview gets sample values; at runtime the bar stays at whatever the
    // attributes gave.
    if (isInEditMode()) {
      initPreview();
    }
  }

  /**
   * Fills in sample data only where a field is still zero, for example level 7 to 8 at 55% with
   * 256 XP; going from 0 to 7 does not set isLevelChanged.
   */
  private void initPreview() {
    if (currentLevel == 0) {
      setCurrentLevel(7);
    }

    if (nextLevel == 0) {
      setNextLevel(8);
    }

    if (progress == 0) {
      setProgress(55);
    }

    if (xp == 0) {
      setXp(256);
    }
  }

  /**
   * The color and size setters only store fields, so their values reach these paints only when
   * this method runs again, as onRestoreInstanceState does.
   */
  private void initPaints() {
    progressPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    progressPaint.setAntiAlias(true);
    // A repeating bitmap shader tiles the stripe image across whatever width the fill has, instead
    // of stretching it.
    progressPaint.setShader(
      new BitmapShader(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.progress_tilel),
                       Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    backgroundPaint.setColor(backgroundBarColor);

    primaryTextPaint = new Paint();
    primaryTextPaint.setStyle(Paint.Style.FILL);
    primaryTextPaint.setAntiAlias(true);
    primaryTextPaint.setColor(primaryTextColor);
    primaryTextPaint.setTextSize(primaryTextSize);
    primaryTextPaint.setTypeface(bold);

    secondaryTextPaint = new Paint();
    secondaryTextPaint.setStyle(Paint.Style.FILL);
    secondaryTextPaint.setAntiAlias(true);
    secondaryTextPaint.setColor(secondaryTextColor);
    secondaryTextPaint.setTextSize(secondaryTextSize);
    secondaryTextPaint.setTypeface(bold);

    xpValueTextPaint = new Paint();
    xpValueTextPaint.setStyle(Paint.Style.FILL);
    xpValueTextPaint.setAntiAlias(true);
    xpValueTextPaint.setColor(xpValueTextColor);
    xpValueTextPaint.setTextSize(xpValueTextSize);
    xpValueTextPaint.setTypeface(regular);

    xpTextPaint = new Paint();
    xpTextPaint.setStyle(Paint.Style.FILL);
    xpTextPaint.setAntiAlias(true);
    xpTextPaint.setColor(xpTextColor);
    xpTextPaint.setTextSize(xpTextTextSize);
    xpTextPaint.setTypeface(regular);
  }

  public int getProgress() {
    return progress;
  }

  /**
   * Jumps straight to the value and redraws, with no animation and no listener.
   */
  public void setProgress(int progress) {
    setProgress(progress, false, null);
  }

  /**
   * An animated call with a value equal to the current one returns at once, and its listener never
   * hears start or end.
   */
  public void setProgress(final int progress, boolean animate, final Animator.AnimatorListener animatorListener) {
    if (animate) {
      if (this.progress == progress) return;

      final ValueAnimator animator;

      // After a level-up with non-zero XP, the bar first fills to 100 over 500ms, then restarts
      // from 0. For example, 80 to 30 plays 80..100, jumps to 0, then plays 0..30.
      if (isLevelChanged && this.xp != 0) {
        isLevelChanged = false;
        animator = ValueAnimator.ofInt(this.progress, 100);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (int) animation.getAnimatedValue();
            // Each frame stores the value without animating, so the update path never re-enters
            // the animated branch.
            setProgress(animatedValue, false, animatorListener);
            if (animatedValue == 100) {
              // The hard reset to 0 comes first so the chained animated call starts from 0 and not
              // from 100; with a target of 0 that call then returns early.
              setProgress(0, false, animatorListener);
              // isLevelChanged is already false, so this call takes the plain 1000ms branch; the
              // same listener is attached to both animators and so receives two start and end
              // pairs.
              setProgress(progress, true, animatorListener);
            }
          }
        });
      } else {
        animator = ValueAnimator.ofInt(this.progress, progress);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (int) animation.getAnimatedValue();
            // A null listener here keeps per-frame updates from attaching anything to animators.
            setProgress(animatedValue, false, null);
          }
        });
      }

      if (animatorListener != null) {
        // The caller's listener is attached to whichever animator was built, including each one in
        // a level-up chain.
        animator.addListener(animatorListener);
      }
      if (!animator.isStarted()) {
        animator.start();
      }
    } else {
      // Values outside 0–100 are stored as given and make the fill end before the left slot or
      // past the right edge.
      this.progress = progress;
      invalidate();
    }
  }

  public int getPrimaryTextColor() {
    return primaryTextColor;
  }

  public void setPrimaryTextColor(int primaryTextColor) {
    this.primaryTextColor = primaryTextColor;
    invalidate();
  }

  public int getSecondaryTextColor() {
    return secondaryTextColor;
  }

  public void setSecondaryTextColor(int secondaryTextColor) {
    this.secondaryTextColor = secondaryTextColor;
    invalidate();
  }

  public int getXpValueTextColor() {
    return xpValueTextColor;
  }

  public void setXpValueTextColor(int xpValueTextColor) {
    this.xpValueTextColor = xpValueTextColor;
    invalidate();
  }

  public int getXpTextColor() {
    return xpTextColor;
  }

  public void setXpTextColor(int xpTextColor) {
    this.xpTextColor = xpTextColor;
    invalidate();
  }

  public float getProgressPaddingLeft() {
    return progressPaddingLeft;
  }

  public void setProgressPaddingLeft(float progressPaddingLeft) {
    this.progressPaddingLeft = progressPaddingLeft;
    invalidate();
  }

  public float getProgressPaddingRight() {
    return progressPaddingRight;
  }

  public void setProgressPaddingRight(float progressPaddingRight) {
    this.progressPaddingRight = progressPaddingRight;
    invalidate();
  }

  public int getBackgroundBarColor() {
    return backgroundBarColor;
  }

  public void setBackgroundBarColor(int backgroundBarColor) {
    this.backgroundBarColor = backgroundBarColor;
    invalidate();
  }

  public int getCurrentLevel() {
    return currentLevel;
  }

  public void setCurrentLevel(int currentLevel) {

    // Compares the old value before overwriting it: 7 to 8 sets the flag, 0 to 7 and 8 to 8 clear
    // it.
    this.isLevelChanged = this.currentLevel != 0 && this.currentLevel != currentLevel;

    this.currentLevel = currentLevel;

    invalidate();
  }

  public int getNextLevel() {
    return nextLevel;
  }

  public void setNextLevel(int nextLevel) {
    this.nextLevel = nextLevel;
    invalidate();
  }

  public int getXp() {
    return xp;
  }

  public void setXp(int xp) {
    this.xp = xp;
    invalidate();
  }

  public String getXpText() {
    return xpText;
  }

  public void setXpText(String xpText) {
    // Stored upper-cased with the default locale.
    this.xpText = xpText == null ? null : xpText.toUpperCase();
    invalidate();
  }

  public float getProgressLevelHeight() {
    return progressLevelHeight;
  }

  public void setProgressLevelHeight(float circleHeight) {
    this.progressLevelHeight = circleHeight;
    invalidate();
  }

  public float getBackgroundHeight() {
    return backgroundHeight;
  }

  public void setBackgroundHeight(float backgroundHeight) {
    this.backgroundHeight = backgroundHeight;
    invalidate();
  }

  public float getXpTextTextSize() {
    return xpTextTextSize;
  }

  public void setXpTextTextSize(float xpTextTextSize) {
    this.xpTextTextSize = xpTextTextSize;
    invalidate();
  }

  public float getXpValueTextSize() {
    return xpValueTextSize;
  }

  public void setXpValueTextSize(float xpValueTextSize) {
    this.xpValueTextSize = xpValueTextSize;
    invalidate();
  }

  public float getSecondaryTextSize() {
    return secondaryTextSize;
  }

  public void setSecondaryTextSize(float secondaryTextSize) {
    this.secondaryTextSize = secondaryTextSize;
    invalidate();
  }

  public float getPrimaryTextSize() {
    return primaryTextSize;
  }

  public void setPrimaryTextSize(float primaryTextSize) {
    this.primaryTextSize = primaryTextSize;
    invalidate();
  }

  /**
   * Alpha falls linearly with percent/1000: 100 gives 0.9, matching STATE_COLLAPSED, and 1000
   * gives 0. The drawing code reads the raw percent.
   */
  public void collapse(float percent) {
    collapsePercent = percent;
    setAlpha(1 - 1 * percent / 1000);
  }

  public void setOverScrollPercent(float overScrollPercent) {
    this.overScrollPercent = overScrollPercent;
    invalidate();
  }

  public float getCollapsePercent() {
    return collapsePercent;
  }

  /**
   * Empty strings parse as 0 and non-numeric ones throw NumberFormatException. Levels are set
   * before progress so that a level change is flagged before the animated update starts.
   */
  public void applyDataFrom(Object dataObject) {
    if (dataObject instanceof User) {
      User data = (User) dataObject;

      int currentLevel = Integer.parseInt((TextUtils.isEmpty(data.getCurrentLevel()) ? "0" : data.getCurrentLevel()));
      int nextLevel = Integer.parseInt((TextUtils.isEmpty(data.getNextLevel()) ? "0" : data.getNextLevel()));
      float xp = Float.parseFloat(TextUtils.isEmpty(data.getExpPoints()) ? "0" : data.getExpPoints());
      float currentLevelPoints = Float.parseFloat((TextUtils.isEmpty(data.getCurrentLevelPoints()) ? "0" : data.getCurrentLevelPoints()));
      float nextLevelPoints = Float.parseFloat((TextUtils.isEmpty(data.getNextLevelPoints()) ? "0" : data.getNextLevelPoints()));

      setCurrentLevel(currentLevel);
      setNextLevel(nextLevel);
      calculateAndProgress(xp, currentLevelPoints, nextLevelPoints, null);
    } else {
      // Any argument that is not a User, including null, is rejected.
      throw new IllegalArgumentException("Couldn't apply progress from this object.");
    }
  }

  /**
   * Progress is the position of xp between the two level thresholds: xp 150 with thresholds 100
   * and 200 gives (50/100)*100 = 50. Equal thresholds with equal xp give NaN, which Math.round
   * turns into 0.
   */
  public void calculateAndProgress(float xp, float currentLevelPoints, float nextLevelPoints,
                                   Animator.AnimatorListener animatorListener) {
    int progress = Math.round((xp - currentLevelPoints) / (nextLevelPoints - currentLevelPoints) * 100);
    // XP is stored before the animated call because the level-up branch checks that xp is
    // non-zero; the fraction is truncated.
    setXp((int) xp);
    setProgress(progress, true, animatorListener);
  }

  /**
   * Width always takes the size from the spec. Height is capped at backgroundHeight under AT_MOST
   * and equals it under UNSPECIFIED; otherwise the spec size is used as given.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int desiredWidth = (int) MeasureSpec.getSize(widthMeasureSpec);
    int desiredHeight;

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    switch (heightMode) {
      case MeasureSpec.UNSPECIFIED:
        desiredHeight = (int) backgroundHeight;
        break;
      case MeasureSpec.AT_MOST:
        // For example, a 60px band under an AT_MOST limit of 40px measures 40px tall, and the band
        // is then clipped by drawBackgroundBar.
        desiredHeight = (int) Math.min(backgroundHeight, heightSize);
        break;
      case MeasureSpec.EXACTLY:
        desiredHeight = heightSize;
        break;
      default:
        desiredHeight = heightSize;
        break;
    }

    setMeasuredDimension(desiredWidth, desiredHeight);
  }

  /**
   * Order matters: the band goes under the fill, the text goes on top, and drawProgressBar sets
   * the zoom that drawText reuses.
   */
  @Override protected void onDraw(Canvas canvas) {
    drawBackgroundBar(canvas);
    drawProgressBar(canvas);
    drawText(canvas);
    super.onDraw(canvas);
  }

  private void drawBackgroundBar(Canvas canvas) {
    // The band is centered vertically and spans the full width, ignoring both progress paddings.
    final int centerY = getHeight() / 2;
    RectF backgroundBarRect =
      new RectF(0, centerY - backgroundHeight / 2, getWidth(), centerY + backgroundHeight / 2);
    canvas.drawRect(backgroundBarRect, backgroundPaint);
  }

  private void drawProgressBar(Canvas canvas) {
    // overScrollPercent 20 gives 50 and a zoom of 1.0625; 60 gives 150, which is capped at 100, so
    // the zoom never exceeds 1.125.
    overScrollWithVelocity = 0;
    float overScroll = overScrollPercent * 2.5f;
    overScrollWithVelocity = overScroll;
    overScrollWithVelocity = overScrollWithVelocity > 100 ? 100 : overScrollWithVelocity;
    // progressRight = padL + h + (width − padL − h) × progress/100; with width 1000, padL 20 and h
    // 80, progress 0 gives 100, 50 gives 550, and 100 gives 1000. Right padding is not subtracted.
    // At collapse 100 the left edge moves to padL − (h/2 + padL) = −40.
    final int centerY = getHeight() / 2;

    // Calculate the percentage indicator size
    final int progressRight =
      (int) (progressPaddingLeft + progressLevelHeight + ((getWidth() - (progressPaddingLeft + progressLevelHeight)) / 100f * progress));

    // Calculate start position for percentage indicator, shifted left while collapsing
    float progressLeft = (collapsePercent == 0)
                         ? progressPaddingLeft
                         : progressPaddingLeft - ((progressLevelHeight / 2) + (progressPaddingLeft)) / 100 * collapsePercent;

    // The fill is progressLevelHeight tall and centered on the same line as the background band.
    RectF progressBarRect = new RectF();
    progressBarRect.left = progressLeft;
    progressBarRect.top = centerY - progressLevelHeight / 2;
    progressBarRect.right = progressRight;
    progressBarRect.bottom = progressBarRect.top + progressLevelHeight;

    float radius = progressLevelHeight / 2;
    // At zero progress the fill is h by h with all four corners at radius h/2, a circle behind the
    // current level number; otherwise only the left end is round.
    float outRadius = progress == 0 ? radius : 0;

    // Left corners always rounded, right corners only at zero progress
    float[] outerRromArray =
      new float[] { radius, radius, outRadius, outRadius, outRadius, outRadius, radius, radius };

    // The RoundRectShape drawable is only drawn below API 23; newer versions draw the path built
    // by RoundedRect.
    RoundRectShape rr = new RoundRectShape(outerRromArray, null, null);

    ShapeDrawable drawable = new ShapeDrawable(rr);
    // Shares the striped shader so both drawing paths show the same texture.
    drawable.getPaint().setShader(progressPaint.getShader());
    drawable.setBounds((int) progressBarRect.left, (int) progressBarRect.top, (int) progressBarRect.right,
                       (int) progressBarRect.bottom);

    canvas.save();
    float scale = 1 + (overScrollWithVelocity / 800);
    // The zoom pivots at x = half the fill's width measured from the canvas origin, not at the
    // fill's center.
    canvas.scale(scale, scale, (progressBarRect.width() / 2), centerY);
    if (Build.VERSION.SDK_INT < 23) {
      drawable.draw(canvas);
    } else {
      canvas.drawPath(RoundedRect(progressBarRect.left, progressBarRect.top, progressBarRect.right,
                                  progressBarRect.bottom, radius, radius, true, progress == 0, progress == 0, true),
                      progressPaint);
    }
    canvas.restore();
  }

  /**
   * Builds a closed rectangle path whose corners are each either a quadratic curve with its
   * control point at the true corner, or two straight lines meeting at a square corner; flags run
   * top-left, top-right, bottom-right, bottom-left.
   */
  public Path RoundedRect(float left, float top, float right, float bottom, float rx, float ry, boolean tlr,
                          boolean trr, boolean brr, boolean blr) {
    Path path = new Path();
    // Negative radii count as zero, which gives square corners.
    if (rx < 0) rx = 0;
    if (ry < 0) ry = 0;
    float width = right - left;
    float height = bottom - top;
    // Radii are limited to half the side: a 30 by 80 rect with rx 40 and ry 40 gets rx 15 and ry
    // 40.
    if (rx > width / 2) rx = width / 2;
    if (ry > height / 2) ry = height / 2;
    // Straight edge lengths between corners; they become zero once a radius reaches half its side.
    float widthMinusCorners = (width - (2 * rx));
    float heightMinusCorners = (height - (2 * ry));

    // Starts on the right edge just below the top-right corner, then goes around through the top,
    // left and bottom edges before closing.
    path.moveTo(right, top + ry);
    if (trr)
      path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
    else {
      path.rLineTo(0, -ry);
      path.rLineTo(-rx, 0);
    }
    path.rLineTo(-widthMinusCorners, 0);
    if (tlr)
      path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
    else {
      path.rLineTo(-rx, 0);
      path.rLineTo(0, ry);
    }
    path.rLineTo(0, heightMinusCorners);

    if (blr)
      path.rQuadTo(0, ry, rx, ry);//bottom-left corner
    else {
      path.rLineTo(0, ry);
      path.rLineTo(rx, 0);
    }

    path.rLineTo(widthMinusCorners, 0);
    if (brr)
      path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
    else {
      path.rLineTo(rx, 0);
      path.rLineTo(0, -ry);
    }

    path.rLineTo(0, -heightMinusCorners);

    path.close();

    return path;
  }

  protected void drawText(Canvas canvas) {
    final int centerY = getHeight() / 2;
    // Level numbers fade at 1.1 times the collapse rate: collapse 50 gives 255 − 140.25, which
    // truncates to 114; from about 91 onward the value is negative and is clamped to 0 below.
    final int alpha = collapsePercent > 0 ? (int) (255 - (collapsePercent / 100 * 1.1f * 255f)) : 255;

    if (alpha < 0) {
      primaryTextPaint.setAlpha(0);
      secondaryTextPaint.setAlpha(0);
    } else {
      primaryTextPaint.setAlpha(alpha);
      secondaryTextPaint.setAlpha(alpha);
    }

    String currentLevelText = String.valueOf(currentLevel);

    // Centers the current level on padL + h/2, which is the center of the zero-progress circle.
    float currentLevelTextX = progressPaddingLeft + (progressLevelHeight / 2) - (primaryTextPaint.measureText(currentLevelText) / 2);

    // ascent is negative, so subtracting the average of descent and ascent puts the glyphs'
    // vertical middle on centerY.
    float currentLeveltextY =
      centerY - ((primaryTextPaint.descent() + primaryTextPaint.ascent()) / 2);
    canvas.drawText(currentLevelText, currentLevelTextX, currentLeveltextY, primaryTextPaint);

    String nextLevelText = String.valueOf(nextLevel);
    // Mirrors the left number: it is centered h/2 in from the right padding.
    float nextLevelTextX =
      getWidth() - (progressPaddingRight + (progressLevelHeight / 2) + (secondaryTextPaint.measureText(nextLevelText) / 2));
    float nextLevelTextY =
      centerY - ((secondaryTextPaint.descent() + secondaryTextPaint.ascent()) / 2);
    canvas.drawText(nextLevelText, nextLevelTextX, nextLevelTextY, secondaryTextPaint);
    // XP text fades far faster than the levels: collapse 1 or less stays at 255, 1.5 gives 170, 2
    // gives 127, and anything above 2 gives 0.
    final int alpha2 =
      collapsePercent > 0 ? (collapsePercent > 2 ? 0 : (int) Math.min(255, 255 / (collapsePercent))) : 255;
    xpValueTextPaint.setAlpha(alpha2);
    xpTextPaint.setAlpha(alpha2);

    boolean hasXpText = !TextUtils.isEmpty(xpText);
    String xpValueText = String.valueOf(xp);

    // Same zoom factor as the fill, but pivoted on the view's center so the XP text grows in
    // place.
    float scale = 1 + (overScrollWithVelocity / 800);
    canvas.save();
    canvas.scale(scale, scale, (getWidth() / 2), getHeight() / 2);

    // Both widths are measured with xpValueTextPaint, so the pair is exactly centered only when
    // both paints share size and typeface.
    float offset =
      hasXpText ? xpValueTextPaint.measureText(xpValueText) + xpValueTextPaint.measureText(xpText) : xpValueTextPaint.measureText(
        xpValueText);

    float xpValueTextX = (getWidth() / 2) - (offset / 2);
    // The label shares the value's baseline, computed from the value paint's metrics.
    float xpTextY = centerY - ((xpValueTextPaint.descent() + xpValueTextPaint.ascent()) / 2);

    canvas.drawText(xpValueText, xpValueTextX, xpTextY, xpValueTextPaint);

    if (hasXpText) {
      // The label starts right where the value ends, with no added gap.
      float xpTextX = xpValueTextX + xpValueTextPaint.measureText(xpValueText);
      canvas.drawText(xpText, xpTextX, xpTextY, xpTextPaint);
    }

    canvas.restore();
  }

  public boolean isInDefaultState() {
    return this.state == STATE_DEFAULT;
  }

  /**
   * Unrecognized values are stored but change neither collapse nor alpha.
   */
  public void setState(int state) {
    this.state = state;
    switch (state) {
      case STATE_DEFAULT:
      case STATE_EXPANDED:
        collapsePercent = 0;
        setAlpha(1);
        break;
      case STATE_COLLAPSED:
        collapsePercent = 100;
        setAlpha(0.9f);
        break;
    }
  }

  /**
   * Saves configuration and data only; state, collapsePercent, overScrollPercent and
   * isLevelChanged are not saved.
   */
  @Override protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
    bundle.putInt(INSTANCE_PRIMARY_TEXT_COLOR, getPrimaryTextColor());
    bundle.putInt(INSTANCE_SECONDARY_TEXT_COLOR, getSecondaryTextColor());
    bundle.putInt(INSTANCE_XP_VALUE_TEXT_COLOR, getXpValueTextColor());
    bundle.putInt(INSTANCE_BACKGROUND_BAR_COLOR, getBackgroundBarColor());
    bundle.putInt(INSTANCE_XP_TEXT_COLOR, getXpTextColor());
    bundle.putFloat(INSTANCE_PROGRESS_PADDING_LEFT, getProgressPaddingLeft());
    bundle.putFloat(INSTANCE_PROGRESS_PADDING_RIGHT, getProgressPaddingRight());
    bundle.putFloat(INSTANCE_PROGRESS_LEVEL_HEIGHT, getProgressLevelHeight());
    bundle.putFloat(INSTANCE_BACKGROUND_HEIGHT, getBackgroundHeight());
    bundle.putInt(INSTANCE_CURRENT_LEVEL, getCurrentLevel());
    bundle.putInt(INSTANCE_NEXT_LEVEL, getNextLevel());
    bundle.putInt(INSTANCE_XP, getXp());
    bundle.putString(INSTANCE_XP_TEXT, getXpText());
    bundle.putInt(INSTANCE_PROGRESS, getProgress());
    bundle.putFloat(INSTANCE_PRIMARY_TEXT_SIZE, getPrimaryTextSize());
    bundle.putFloat(INSTANCE_SECONDARY_TEXT_SIZE, getSecondaryTextSize());
    bundle.putFloat(INSTANCE_XP_VALUE_TEXT_SIZE, getXpValueTextSize());
    bundle.putFloat(INSTANCE_XP_TEXT_TEXT_SIZE, getXpTextTextSize());

    return bundle;
  }

  /**
   * A Bundle from onSaveInstanceState is replayed through the setters, then the paints are
   * rebuilt; any other Parcelable goes straight to the superclass.
   */
  @Override protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;

      setPrimaryTextColor(bundle.getInt(INSTANCE_PRIMARY_TEXT_COLOR));
      setSecondaryTextColor(bundle.getInt(INSTANCE_SECONDARY_TEXT_COLOR));
      setXpValueTextColor(bundle.getInt(INSTANCE_XP_VALUE_TEXT_COLOR));
      setBackgroundBarColor(bundle.getInt(INSTANCE_BACKGROUND_BAR_COLOR));
      setXpTextColor(bundle.getInt(INSTANCE_XP_TEXT_COLOR));
      setProgressPaddingLeft(bundle.getFloat(INSTANCE_PROGRESS_PADDING_LEFT));
      setProgressPaddingRight(bundle.getFloat(INSTANCE_PROGRESS_PADDING_RIGHT));
      setProgressLevelHeight(bundle.getFloat(INSTANCE_PROGRESS_LEVEL_HEIGHT));
      setBackgroundHeight(bundle.getFloat(INSTANCE_BACKGROUND_HEIGHT));
      // If the view already holds a different non-zero level, this marks a level change that the
      // next animated setProgress will act on.
      setCurrentLevel(bundle.getInt(INSTANCE_CURRENT_LEVEL));
      setNextLevel(bundle.getInt(INSTANCE_NEXT_LEVEL));
      setXp(bundle.getInt(INSTANCE_XP));
      setXpText(bundle.getString(INSTANCE_XP_TEXT));
      // Restored without animation, so a state restore does not replay the fill.
      setProgress(bundle.getInt(INSTANCE_PROGRESS));
      setPrimaryTextSize(bundle.getFloat(INSTANCE_PRIMARY_TEXT_SIZE));
      setSecondaryTextSize(bundle.getFloat(INSTANCE_SECONDARY_TEXT_SIZE));
      setXpValueTextSize(bundle.getFloat(INSTANCE_XP_VALUE_TEXT_SIZE));
      setXpTextTextSize(bundle.getFloat(INSTANCE_XP_TEXT_TEXT_SIZE));

      // Rebuilding the paints is what applies the restored colors and sizes, since their setters
      // only store fields.
      initPaints();

      super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
      return;
    }
    super.onRestoreInstanceState(state);
  }

  /**
   * Listener adapter that leaves only onAnimationEnd to implement; after a level-up, setProgress
   * can call it twice.
   */
  public abstract static class EndAnimation implements Animator.AnimatorListener {
    @Override public void onAnimationCancel(Animator animation) {
    }

    @Override public void onAnimationRepeat(Animator animation) {
    }

    @Override public void onAnimationStart(Animator animation) {
    }
  }
}
