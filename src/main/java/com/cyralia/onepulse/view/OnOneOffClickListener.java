/*
 * Click listener that forwards a click to onOneClick only when at least TIME_TO_WAIT milliseconds,
 * 1000 by default, have passed since the last forwarded click.
 */
package com.cyralia.onepulse.view;

import android.os.SystemClock;
import android.view.View;

public abstract class OnOneOffClickListener implements View.OnClickListener {

    private long mLastClickTime = 0;
    private final int TIME_TO_WAIT;

    public OnOneOffClickListener() {
        super();
        TIME_TO_WAIT = 1000;
    }

    public OnOneOffClickListener(int waitMills) {
        super();
        TIME_TO_WAIT = waitMills;
    }

    @Override
    public void onClick(View v) {
        // Preventing multiple clicks, using threshold of TIME_TO_WAIT milliseconds
        if (SystemClock.elapsedRealtime() - mLastClickTime < TIME_TO_WAIT){
            return;
        }
        // Only accepted clicks restart the window, and elapsedRealtime ignores wall-clock changes.
        mLastClickTime = SystemClock.elapsedRealtime();

        onOneClick(v);
    }

    public abstract void onOneClick(View v);
}
