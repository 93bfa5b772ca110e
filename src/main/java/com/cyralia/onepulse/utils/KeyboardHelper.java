package com.cyralia.onepulse.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardHelper {

    /**
     * 自动隐藏软键盘
     *
     * @param activity the activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view this passes null, which is skipped, so nothing is hidden.
        hideSoftKeyboard(activity, activity.getCurrentFocus());
    }

    /**
     * 自动隐藏软键盘
     * <p>
     * Hide the keyboard, and clear focus for all the views passed
     * in.
     *
     * @param context the context
     * @param views   the views
     */
    public static void hideSoftKeyboard(Context context, View... views) {
        // A null array returns before the input method service is looked up.
        if (views == null) return;

        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Any view's window token works for hiding; focus is cleared afterwards.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * 自动显示软键盘
     * <p>
     * Show the keyboard and request focus for the provided view.
     *
     * @param context the context
     * @param view    the view
     */
    public static void showSoftKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus comes first so the input method has this view as its target.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public interface OnKeyboardShowListener {

        void onKeyboardShow(boolean isShow);
    }

    public static void addKeyboardShowListener(final View rootView, final OnKeyboardShowListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starting at -1 makes the first layout give a negative difference, so the first
            // callback reports hidden.
            private int usableHeightPrevious = -1;

            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }

            private void possiblyResizeChildOfContent() {
                int usableHeightNow = computeUsableHeight();
                if (usableHeightNow != usableHeightPrevious) {
                    int heightDifference = usableHeightPrevious - usableHeightNow;
                    // Only a shrink of more than 100 px counts as shown. Any other change,
                    // including a growth or a smaller shrink, reports hidden. The callback runs on
                    // every height change, and the listener is never removed.
                    if (heightDifference > 100) {
                        // keyboard probably just became visible
                        listener.onKeyboardShow(true);
                    } else {
                        // keyboard probably just became hidden
                        listener.onKeyboardShow(false);
                    }

                    usableHeightPrevious = usableHeightNow;
                }
            }

            private int computeUsableHeight() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // This is the height of the visible window frame, which shrinks when the keyboard
                // covers part of the window.
                return r.bottom - r.top;
            }
        });
    }

    private KeyboardHelper() {
    }
}
