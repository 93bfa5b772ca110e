/*
 * A card that consumes its own touches, never intercepts its children's, and can draw a blurred
 * snapshot of its first child over them. The first global layout after inflation triggers the
 * blur: it runs at once if the parent pager is idle, or waits for the pager's next scroll-state
 * change. The blur copies the child's drawing cache through a RenderScript blur intrinsic into
 * blurredBitmap, which dispatchDraw paints on top. RenderScript is created at construction,
 * destroyed on detach and recreated on the next attach. Scrollability is pushed to the
 * RecyclerView's custom layout manager.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSIllegalArgumentException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.AllowScrollDownCard;
import com.cyralia.onepulse.fragment.PulseFragment;

import org.greenrobot.eventbus.EventBus;

public class NonScrollableCardView extends CardView implements ViewTreeObserver.OnGlobalLayoutListener, StackViewPager.OnScrollStateChangeListener {

    /**
     * Passed to ScriptIntrinsicBlur.setRadius, which accepts radii above 0 up to 25.
     */
    public static final int BLUR_RADIUS = 20;
    private static final String TAG = "NonScrollableCardView";
    private boolean enableBlur;
    private boolean isScrollable;
    private boolean isLockScroll;
    private Paint paint;

    // 0 means the parent pager is idle
    private int parentScrollState = 0;
    private RenderScript renderScript;
    private Bitmap blurredBitmap;
    /**
     * Set when a blur is wanted but cannot run yet; the next onScrollStateChanged consumes it and
     * runs the blur once.
     */
    private boolean createBlurredBitmapDelayed;
    private RecyclerView mRecyclerView;
    private View child;
    private ScriptIntrinsicBlur intrinsicBlur;
    private boolean allowScrollDownAlways;

    public NonScrollableCardView(Context context) {
        super(context);
        init();
    }

    public NonScrollableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NonScrollableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only rebuilds the script objects when a previous detach nulled renderScript. A
     * NoClassDefFoundError from missing RenderScript support classes is swallowed, so the card
     * still attaches without blur objects.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (renderScript == null) {
                renderScript = RenderScript.create(getContext());
                intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            }
        } catch (NoClassDefFoundError e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * The white fill paint is only used to draw the blurred bitmap. Edit mode returns early, so
     * the layout preview never creates RenderScript and keeps the default will-not-draw flag.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        if (isInEditMode()) {
            return;
        }
        renderScript = RenderScript.create(getContext());
        intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        setWillNotDraw(false);
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    /**
     * Calls are ignored while isLockScroll is set. The flag reaches the list only through
     * PulseFragment's two custom layout managers; any other manager, or a missing RecyclerView,
     * only updates isScrollable.
     */
    public void setScrollable(boolean scrollable) {
        if (!isLockScroll) {
            isScrollable = scrollable;
            if (mRecyclerView != null) {
                if (mRecyclerView.getLayoutManager() instanceof PulseFragment.CustomLinearLayoutManager) {
                    ((PulseFragment.CustomLinearLayoutManager) mRecyclerView.getLayoutManager()).setCanScrollVertically(scrollable);
                } else if (mRecyclerView.getLayoutManager() instanceof PulseFragment.CustomGridLayoutManager) {
                    ((PulseFragment.CustomGridLayoutManager) mRecyclerView.getLayoutManager()).setCanScrollVertically(scrollable);
                }
            }
        }
    }

    /**
     * Every touch that reaches the card itself is consumed, so it never falls through to views
     * behind the card.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setEnableBlur(boolean enableBlur) {
        this.enableBlur = enableBlur;
        if (enableBlur) {
            createBlurredBitmapDelayed = true;
        }
    }

    /**
     * This never steals touches from children. At full horizontal scale with allowScrollDownAlways
     * set, every event routed through here posts an event, so one gesture can post many.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (allowScrollDownAlways && getScaleX() == 1f) {
            EventBus.getDefault().post(new AllowScrollDownCard(true));
        }
        return false;
    }

    /**
     * The RecyclerView lookup may return null when the layout has no such id; setScrollable checks
     * for that.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        child = getChildAt(0);
        mRecyclerView = (RecyclerView) findViewById(R.id.pulse_recyclerview);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The bitmap is drawn after the children, so it covers them, offset by padding to line up with
     * the child's position.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (enableBlur) {
            if (blurredBitmap != null) {
                canvas.drawBitmap(blurredBitmap, getPaddingStart(), getPaddingTop(), paint);
            }
        }
    }

    /**
     * A deferred blur runs on any state change, even if the new state is not idle. It is skipped
     * if a bitmap already exists or blur was turned off meanwhile.
     */
    @Override
    public void onScrollStateChanged(int state) {
        parentScrollState = state;
        if (createBlurredBitmapDelayed) {
            createBlurredBitmapDelayed = false;
            if (blurredBitmap == null && enableBlur) {
                createBlurredBitmap();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener on the first call means one snapshot per inflation; later layouts
        // do not refresh the blur.
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (enableBlur) {
            if (parentScrollState == 0) {
                createBlurredBitmap();
            } else {
                createBlurredBitmapDelayed = true;
            }
        }
    }

    /**
     * Each successful call replaces blurredBitmap with a new ARGB_8888 bitmap the size of the
     * child's cache.
     */
    public void createBlurredBitmap() {
        try {
            if (enableBlur && child != null) {
                child.setDrawingCacheEnabled(true);
                // Transparent areas of the child are filled white in the cache, so the blur does
                // not smear in transparent pixels.
                child.setDrawingCacheBackgroundColor(Color.WHITE);
                Bitmap drawingCache = child.getDrawingCache();
                if (drawingCache != null) {
                    Allocation input = Allocation.createFromBitmap(
                            renderScript, drawingCache);
                    blurredBitmap = Bitmap.createBitmap(drawingCache.getWidth(),
                            drawingCache.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Allocation output = Allocation.createFromBitmap(renderScript, blurredBitmap);
                    intrinsicBlur.setRadius(BLUR_RADIUS);
                    intrinsicBlur.setInput(input);
                    intrinsicBlur.forEach(output);
                    output.copyTo(blurredBitmap);
                    // Allocations are released explicitly once the result has been copied back
                    // into blurredBitmap.
                    input.destroy();
                    output.destroy();
                }
                // Turning the drawing cache off again releases the cache built above.
                child.setDrawingCacheEnabled(false);
            }
        } catch (RSIllegalArgumentException e) {
            Log.d(TAG, "RSIllegalArgumentException in createBlurredBitmap");
        }
    }

    public void setAllowScrollDownAlways(boolean allowScrollDownAlways) {
        this.allowScrollDownAlways = allowScrollDownAlways;
    }
}
