// Stand-in for CardStackView 1.x's card container, which no registry serves: one card of the stack, its
// adapter view in a content container under an (empty, transparent) overlay container.
package com.yuyakaido.android.cardstackview.internal;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CardContainerView extends FrameLayout {

    private final FrameLayout contentContainer;
    private final FrameLayout overlayContainer;

    public CardContainerView(Context context) {
        super(context);
        contentContainer = new FrameLayout(context);
        overlayContainer = new FrameLayout(context);
        overlayContainer.setAlpha(0f);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public ViewGroup getOverlayContainer() {
        return overlayContainer;
    }
}
