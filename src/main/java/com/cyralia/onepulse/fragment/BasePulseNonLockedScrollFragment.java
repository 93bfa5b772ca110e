package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A card whose scroll is never locked: PulseActivity leaves the stack state alone while it is in
 * front, and touching it at full size always lets the pager scroll down (AllowScrollDownCard).
 */
public class BasePulseNonLockedScrollFragment extends BasePulseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (cardView != null) {
            cardView.setAllowScrollDownAlways(true);
        }
    }
}
