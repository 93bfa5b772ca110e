/*
 * Lays out ViewPager pages as a vertical card stack. Pages at or below the current one are scaled
 * down and shifted so they peek out above each other. Pages leaving the stack either fly off with
 * a fade and a rotation, or, in the default mode, the front card grows toward full scale as it
 * rises on screen. Overlap and front scroll offset are computed once, from the height of the first
 * page transformed, so setAboveStackSpace should be called before that first transform. Cards are
 * told apart by an Integer tag holding a CARD_TYPE value. When the front card reaches full scale,
 * updates stop, the card becomes scrollable and an AdjustScrollEvent is posted on the default
 * EventBus; setStopUpdate or stopUpdateWithHold resumes them.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.events.AdjustScrollEvent;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    /**
     * Upper clamp for the front card's scale; reaching it switches the transformer into its
     * stopped state.
     */
    public static final float MAX_SCALE_VALUE = 1f;
    public static final int CARD_TYPE_FRONT = 1;
    public static final int CARD_TYPE_MIDDLE = 2;
    public static final int CARD_TYPE_BACK = 3;
    private static final String TAG = "StackPageTransformer";
    private final float topOffset;
    private Interpolator mRotationInterpolator;
    private ValueInterpolator mScaleFrontInterpolator;
    private ValueInterpolator mMiddleCardInterpolator;
    /**
     * Cap of 40dp on the extra downward offset of the middle card while the front card moves.
     */
    private float maxSecondCardOffset;
    private boolean mInitialValuesCalculated = false;
    /**
     * When set, the front card is left as it is and only made scrollable; it is set by
     * setStopUpdate or by transformPage when the front card reaches full scale.
     */
    private boolean stopUpdate = false;
    private float mAboveStackSpace;
    /**
     * Vertical gap between stacked cards, derived once in calculateInitialValues.
     */
    private float mOverlap;
    private float mZeroPositionScale;
    private int mNumberOfStacked;
    private float mStackedScaleFactor;
    private float mOverlapFactor;
    /**
     * Reused buffer that getLocationInWindow fills on each front-card transform.
     */
    private int[] frontLocationCoords;
    /**
     * Window distance of 75dp; below it the front card's scale is taken from
     * mScaleFrontInterpolator instead of the resting scale.
     */
    private float middleStateTopEdge;
    private boolean rotateBehaviorEnabled = false;
    private Context context;
    /**
     * Scroll amount sent with AdjustScrollEvent: the slot -1 shift at full scale minus 5dp, fixed
     * on the first transform.
     */
    private float frontScrollOffset;
    private boolean enableBlur = true;
    /**
     * Limits AdjustScrollEvent to one post per stopped period; only setStopUpdate clears it.
     */
    private boolean scrollEventDispatched = false;
    private float currentScale;
    /**
     * While true, reaching full scale does not set stopUpdate; it is cleared when the front card
     * returns to its resting scale.
     */
    private boolean preventStopUpdate;

    public ScalePageTransformer(Context context, int numberOfStacked, float currentPageScale,
                                float topStackedScale, float stackedPagesOverlap) {
        validateValues(currentPageScale, topStackedScale, stackedPagesOverlap);
        this.context = context;
        mNumberOfStacked = numberOfStacked;
        mZeroPositionScale = currentPageScale;
        // Scale drop per stack level. For example, a current scale of 0.9, a top scale of 0.6 and
        // 3 stacked give 0.1, so positions -1, -2 and -3 get 0.8, 0.7 and 0.6.
        mStackedScaleFactor = (currentPageScale - topStackedScale) / numberOfStacked;
        mOverlapFactor = stackedPagesOverlap;
        mRotationInterpolator = new AccelerateInterpolator(0.6f);
        mMiddleCardInterpolator = new ValueInterpolator(-1, 0, 0, Utils.pxFromDp(context, 200));
        middleStateTopEdge = Utils.pxFromDp(context, 75);
        topOffset = Utils.pxFromDp(context, 21);
        mScaleFrontInterpolator = new ValueInterpolator(middleStateTopEdge, 0, currentPageScale, 1);
        maxSecondCardOffset = Utils.pxFromDp(context, 40);
        frontLocationCoords = new int[2];

    }

    public void setAboveStackSpace(float aboveStackSpace) {
        mAboveStackSpace = aboveStackSpace;
    }

    public boolean isEnableBlur() {
        return enableBlur;
    }

    public void setEnableBlur(boolean enableBlur) {
        this.enableBlur = enableBlur;
    }

    public void setRotateBehaviorEnabled(boolean rotateBehaviorEnabled) {
        this.rotateBehaviorEnabled = rotateBehaviorEnabled;
    }

    public void setStopUpdate(boolean stopUpdate) {
        this.stopUpdate = stopUpdate;
        // Re-arms the one-time AdjustScrollEvent post for the next stopped period.
        this.scrollEventDispatched = false;
    }

    public boolean isPreventStopUpdate() {
        return preventStopUpdate;
    }

    public void stopUpdateWithHold(boolean hold) {
        // With hold true, updates resume and keep running even when the front card hits full
        // scale, until it shrinks back to its resting scale. With hold false, only that guard is
        // dropped and stopUpdate is left untouched.
        if (hold) {
            setStopUpdate(false);
        }
        preventStopUpdate = hold;
    }

    @Override
    public void transformPage(View view, float position) {
        Utils.logd("FAKE_DRAG", "transformPage " + position + " view " + view.hashCode());
        final int pageHeight = view.getHeight();
        // The layout values depend on page height and come only from whichever page is transformed
        // first; later height changes are not picked up.
        if (!mInitialValuesCalculated) {
            mInitialValuesCalculated = true;
            calculateInitialValues(pageHeight);
        }

        // Pages without a tag are skipped, but only after the initial values have been computed.
        if (view.getTag() == null) return;
        final int tag = (int) view.getTag();

        // Stopped state: the front card keeps its last transform and becomes scrollable, and the
        // event is posted only on the first such call after setStopUpdate.
        if (stopUpdate && tag == CARD_TYPE_FRONT) {
            if (view instanceof NonScrollableCardView)
                ((NonScrollableCardView) view).setScrollable(true);
            if (!scrollEventDispatched) {
                scrollEventDispatched = true;
                EventBus.getDefault().post(new AdjustScrollEvent(frontScrollOffset));
            }

            return;
        }

        // Middle and back cards get blur and the front card does not; the card view may be the
        // page itself or its first child.
        if (enableBlur) {
            if (view instanceof NonScrollableCardView)
                ((NonScrollableCardView) view).setEnableBlur(tag == CARD_TYPE_MIDDLE || tag == CARD_TYPE_BACK);
            else if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof NonScrollableCardView) {
                ((NonScrollableCardView) ((ViewGroup) view).getChildAt(0)).setEnableBlur(tag == CARD_TYPE_MIDDLE || tag == CARD_TYPE_BACK);
            }
        }

        boolean validPosition = false;
        boolean adjustRadiusFlag = true;
        // Rotation and pivots are reset on every pass, because only the flying-out branch sets a
        // non-zero rotation.
        view.setRotation(0);
        view.setPivotY(pageHeight / 2F);
        view.setPivotX(view.getWidth() / 2F);
        if (rotateBehaviorEnabled) {
            Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled true ");
            // Pages beyond the deepest stacked level are hidden; with 3 stacked, that is position
            // -4 and below.
            if (position <= (-mNumberOfStacked) - 1) {
                Utils.logd("FAKE_DRAG", "(position <= -mNumberOfStacked - 1),view.setAlpha(0f)");

                view.setAlpha(0);
            } else if (position <= 0) {
                //move downward
                float currentPageScale = mZeroPositionScale + mStackedScaleFactor * position;
                final float currentShift = calculateShiftForScale(position, currentPageScale, pageHeight);

                // -position * pageHeight offsets the page by its distance from the current
                // position in page heights, and the shift then puts it in its stack slot.
                float translationY = (-position * pageHeight) + currentShift;
                Utils.logd("FAKE_DRAG", "setScale " + currentPageScale);
                view.setScaleX(currentPageScale);
                view.setScaleY(currentPageScale);
                view.setAlpha(1);
                Utils.logd("FAKE_DRAG", "setTranslationY " + translationY);
                view.setTranslationY(translationY);

                view.setTranslationX(0);
                validPosition = true;

            } else if (position <= 1) {
                // When the page is moving upwards
                float alphaValue = 1 - position;
                view.setAlpha(alphaValue < 0 ? 0 : alphaValue);

                float scale = mZeroPositionScale + mStackedScaleFactor * position;
                final float currentShift = calculateShiftForScale(position, scale, pageHeight);
                float translationY = (-position * pageHeight) + currentShift; // move up
                Utils.logd("FAKE_DRAG", "(position <= 1), setTranslationY " + translationY);
                view.setTranslationY(translationY);
                Utils.logd("FAKE_DRAG", "(position <= 1), setTranslationX " + (-position * view.getWidth()));
                view.setTranslationX(-position * view.getWidth());

                // The departing page fades, slides left by its width and rotates
                // counter-clockwise. At position 1 the accelerate curve gives 1, so the rotation
                // is about -114.6 degrees.
                float degrees = (float) (-(mRotationInterpolator.getInterpolation(position) * 2.0f * 180.0f / Math.PI));
                Utils.logd("FAKE_DRAG", "(position <= 1), degrees " + degrees);
                view.setRotation(degrees);

                validPosition = true;
            } else if (position > 1) {
                Utils.logd("FAKE_DRAG", "(position > 1),view.setAlpha(0f)");
                view.setAlpha(0f);
            }

        } else {
            // Default mode: only the exact resting positions 0, -1 and -2 get a full layout;
            // fractional positions are handled per card type below.
            if (position <= (-mNumberOfStacked) - 1) {
                view.setAlpha(0);
            } else if (position == 0 || position == -1 || position == -2) {
                float scale = mZeroPositionScale + mStackedScaleFactor * position;
                float translationY2 = (-position * pageHeight) + calculateShiftForScale(position, scale, pageHeight);
                Utils.logd("FAKE_DRAG", "else if (position == 0 || position == -1 || position == -2), setScale " + scale);
                view.setScaleX(scale);
                view.setScaleY(scale);
                Utils.logd("FAKE_DRAG", "else if (position == 0 || position == -1 || position == -2), translationY " + translationY2);
                view.setAlpha(1);
                view.setTranslationY(translationY2);
                view.setTranslationX(0);
                validPosition = true;
            } else if (position < -1) {
                // Below -1, back and middle cards use the fixed shift of slots -2 and -1 rather
                // than one derived from the fractional position, while other cards follow their
                // own position.
                if (CARD_TYPE_BACK == tag) {
                    Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position < -1 CARD_TYPE_BACK == tag");
                    view.setTranslationY((-position * pageHeight) + calculateShiftForScale(-2, mZeroPositionScale + mStackedScaleFactor * -2, pageHeight));
                } else if (CARD_TYPE_MIDDLE == tag) {
                    Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position < -1 CARD_TYPE_MIDDLE == tag");
                    view.setTranslationY((-position * pageHeight) + calculateShiftForScale(-1, mZeroPositionScale + mStackedScaleFactor * -1, pageHeight));

                } else {
                    Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position < -1 else");
                    view.setTranslationY((-position * pageHeight) + calculateShiftForScale(position, mZeroPositionScale + mStackedScaleFactor * position, pageHeight));
                }
            } else if (position > -1 && position < 0) {
                Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position > -1 && position < 0");

                // For the front (non-middle) card, scale is driven by where the card actually is
                // in the window rather than by position.
                if (CARD_TYPE_MIDDLE != tag) {
                    view.getLocationInWindow(frontLocationCoords);

                    view.setAlpha(1);
                    view.setTranslationX(0);

                    float scale;
                    // Window Y minus the 21dp topOffset, truncated to whole pixels; at or below
                    // middleStateTopEdge the card keeps its resting scale.
                    final float pos = (int) (frontLocationCoords[1] - topOffset);
                    if (pos < middleStateTopEdge) {
                        scale = mScaleFrontInterpolator.map(pos);
                    } else {
                        scale = mZeroPositionScale;
                    }

                    // Reaching full scale stops further updates unless a hold is active, and any
                    // smaller scale resumes them.
                    if (scale >= MAX_SCALE_VALUE) {
                        if (!preventStopUpdate)
                            stopUpdate = true;
                    } else {
                        stopUpdate = false;
                    }
                    if (scale >= MAX_SCALE_VALUE) {
                        scale = MAX_SCALE_VALUE;
                    }
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    currentScale = scale;
                    // Returning to the resting scale ends a hold set by stopUpdateWithHold.
                    if (scale == mZeroPositionScale)
                        preventStopUpdate = false;

                    // The corner radius drops to 0 once updates stop, so a full-scale card is
                    // drawn without rounding.
                    adjustRadiusFlag = !stopUpdate;

                    Utils.logd("FAKE_DRAG", "scale = " + scale + "; stopUpdate " + stopUpdate);

                    validPosition = true;
                } else {
                    // Middle card: the slot -1 shift plus the position-based offset from
                    // mMiddleCardInterpolator, capped at 40dp.
                    final float maxTopEdgePosition = calculateShiftForScale(-1, mZeroPositionScale + mStackedScaleFactor * -1, pageHeight);
                    float middleOffset = mMiddleCardInterpolator.map(position);
                    float translationY = (-position * pageHeight) + maxTopEdgePosition + (middleOffset > maxSecondCardOffset ? maxSecondCardOffset : middleOffset);
                    view.setAlpha(1);
                    view.setTranslationY(translationY);
                    Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position > -1 && position < 0 CARD_TYPE_MIDDLE == tag");
                }
            } else if (position <= 1 && position > 0) {
                Utils.logd("FAKE_DRAG", "Do nothing with active card");
            } else if (position > 1) {
                view.setAlpha(0);
            }
        }
        // Exact position -3 asks the hosting PulseActivity to run doFakeDragFirst.
        if (position == -3 && context instanceof PulseActivity) {
            Log.d("FAKE_DRAG", "true");
            ((PulseActivity) context).doFakeDragFirst();
        }

        // Hidden pages and pages left untouched skip the radius and margin updates.
        if (!validPosition) {
            return;
        }


        int radius = adjustRadiusFlag ? (int) context.getResources().getDimension(R.dimen.pulse_corner_radius) : 0;
        try {
            if (view instanceof NonScrollableCardView)
                ((NonScrollableCardView) view).setRadius(radius);
        } catch (Exception e) {

        }
        // Passes the page's final horizontal scale to the hosting PulseActivity's transformMargin.
        if (context instanceof PulseActivity)
            ((PulseActivity) context).transformMargin(view.getScaleX());
    }

    public float getCurrentScale() {
        return currentScale;
    }

    private void calculateInitialValues(int pageHeight) {
        // The height freed by the resting scale is split into n+1 gaps and scaled by the overlap
        // factor. For example, height 1000, scale 0.9, 3 stacked and factor 1 give 100 / 4 = 25px.
        mOverlap = ((pageHeight - (mZeroPositionScale * pageHeight)) / (mNumberOfStacked + 1)) * mOverlapFactor;
        frontScrollOffset = calculateShiftForScale(-1, 1.0f, pageHeight) - Utils.pxFromDp(context, 5);
    }

    private float calculateShiftForScale(float position, float scale, int pageHeight) {
        // Top offset for a card at a stack level: the space above the stack, plus one overlap per
        // level above the deepest, minus half the height lost to scaling around the centre pivot.
        // For example, position 0, scale 0.9, height 1000, 3 stacked, overlap 25 and no space
        // above give 75 - 50 = 25.
        return mAboveStackSpace + (mNumberOfStacked + position) * mOverlap + pageHeight * 0.5f * (scale - 1);
    }

    /**
     * The resting scale must be in (0,1], the top stacked scale in (0, resting scale] so the scale
     * step is never negative, and the overlap factor in [0,1]. Any violation throws
     * IllegalArgumentException from the constructor.
     */
    private void validateValues(float currentPageScale, float topStackedScale, float stackedPagesOverlap) {
        if (currentPageScale <= 0 || currentPageScale > 1) {
            throw new IllegalArgumentException(getClass().getSimpleName() + ": Current page scale not correctly defined. Be sure to set it to value from (0, 1].");
        }

        if (topStackedScale <= 0 || topStackedScale > currentPageScale) {
            throw new IllegalArgumentException(getClass().getSimpleName() + ": Top stacked page scale not correctly defined. Be sure to set it to value from (0, currentPageScale].");
        }

        if (stackedPagesOverlap < 0 || stackedPagesOverlap > 1) {
            throw new IllegalArgumentException(getClass().getSimpleName() + ": Overlap factor not correctly defined. Be sure to set it to value from [0, 1].");

        }
    }

}
