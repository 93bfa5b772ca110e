// Stand-in for CardStackView 1.x, which no registry serves: a FrameLayout that stacks the adapter's cards from
// getTopIndex() on (up to the visible count, the top one drawn last) and, on swipe(), plays the given animations
// on the top card, then moves on to the next card and tells the listener. Cards are swiped only by the app's calls.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.ArrayList;
import java.util.List;

public class CardStackView extends FrameLayout {

    /** Cards under the top one sit this much lower and smaller per step (up to three steps). */
    private static final float OFFSET_DP = 8f;
    private static final float SCALE_STEP = 0.02f;

    /** Top card first. */
    private final List<CardContainerView> containers = new ArrayList<>();
    private BaseAdapter adapter;
    private int visibleCount = 3;
    private int topIndex;
    private CardEventListener cardEventListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindAll();
        }

        @Override
        public void onInvalidated() {
            bindAll();
        }
    };

    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardEventListener(CardEventListener listener) {
        cardEventListener = listener;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = Math.max(1, visibleCount);
        if (adapter != null) {
            makeContainers();
            bindAll();
        }
    }

    /** Starts the stack over from the adapter's first card. */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        topIndex = 0;
        makeContainers();
        bindAll();
    }

    public int getTopIndex() {
        return topIndex;
    }

    public CardContainerView getTopView() {
        return containers.isEmpty() ? null : containers.get(0);
    }

    /** Plays both animation sets (aimed by the caller at the top card and its overlay), then shows the next card. */
    public void swipe(final SwipeDirection direction, AnimatorSet cardAnimatorSet, AnimatorSet overlayAnimatorSet) {
        final CardContainerView top = getTopView();
        if (top == null) {
            return;
        }
        cardAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                moveToNext(top);
                if (cardEventListener != null) {
                    cardEventListener.onCardSwiped(direction);
                }
            }
        });
        cardAnimatorSet.start();
        overlayAnimatorSet.start();
    }

    private void moveToNext(CardContainerView swiped) {
        topIndex++;
        containers.remove(swiped);
        containers.add(swiped);
        swiped.setTranslationX(0f);
        swiped.setTranslationY(0f);
        swiped.setRotation(0f);
        swiped.getOverlayContainer().setAlpha(0f);
        swiped.getContentContainer().removeAllViews();
        bind(swiped, containers.size() - 1);
        placeAll();
    }

    private void makeContainers() {
        while (containers.size() < visibleCount) {
            final CardContainerView container = new CardContainerView(getContext());
            // Touches on a card stop at it, so cards underneath never get them.
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (container == getTopView() && cardEventListener != null) {
                        cardEventListener.onCardClicked(topIndex);
                    }
                }
            });
            containers.add(container);
        }
        while (containers.size() > visibleCount) {
            removeView(containers.remove(containers.size() - 1));
        }
    }

    private void bindAll() {
        for (int slot = 0; slot < containers.size(); slot++) {
            containers.get(slot).getContentContainer().removeAllViews();
            bind(containers.get(slot), slot);
        }
        placeAll();
    }

    /**
     * Gives the container a fresh view of its card: the app's adapters return a passed-in view unchanged, so a
     * container's view is handed back only for the card it was made for (as the app does through getTopView()).
     */
    private void bind(CardContainerView container, int slot) {
        int position = topIndex + slot;
        if (adapter == null || position >= adapter.getCount()) {
            container.setVisibility(GONE);
            return;
        }
        ViewGroup content = container.getContentContainer();
        View card = adapter.getView(position, null, content);
        if (card != null) {
            if (card.getParent() instanceof ViewGroup) {
                ((ViewGroup) card.getParent()).removeView(card);
            }
            content.addView(card);
        }
        container.setVisibility(VISIBLE);
    }

    /** Lays the containers out bottom card first, so the top card is drawn last. */
    private void placeAll() {
        float offset = OFFSET_DP * getResources().getDisplayMetrics().density;
        for (int slot = containers.size() - 1; slot >= 0; slot--) {
            CardContainerView container = containers.get(slot);
            if (container.getParent() != this) {
                addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            container.bringToFront();
            int step = Math.min(slot, 3);
            container.setTranslationY(step * offset);
            container.setScaleX(1f - step * SCALE_STEP);
            container.setScaleY(1f - step * SCALE_STEP);
        }
        requestLayout();
        invalidate();
    }
}
