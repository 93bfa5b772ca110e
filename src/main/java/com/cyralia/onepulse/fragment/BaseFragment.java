/*
 * Gives every app fragment shared access to the hosting activity: the activity is cached in
 * onAttach and then used to reach the OnePulseApp application (user, feature), dialogs, the action
 * bar title, the back button, keyboard hiding and system bar sizes. Most helpers cast that cached
 * activity to BaseActivity without checking, so they need the fragment to be attached to a
 * BaseActivity. The SectionsActivity helpers check the type first and do nothing in other hosts.
 * Volley callers can pass the shared default error listener, which hands errors to the activity's
 * default actions.
 */
package com.cyralia.onepulse.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.KeyboardHelper;

/**
 * Base of the app's (framework) fragments. Dialogs, titles and the default error handling go
 * through the hosting BaseActivity. It does not register with EventBus; fragments that listen
 * register themselves.
 */
public class BaseFragment extends Fragment {

    /**
     * Log and Volley request tag, set by each fragment.
     */
    protected String TAG = BaseFragment.class.getSimpleName();

    /**
     * The hosting activity, set when the fragment is attached.
     */
    protected Activity activity;

    /**
     * Reads getActivity() when the error arrives, not the cached field, so a response that comes
     * after detach finds null, fails the instanceof test and is dropped.
     */
    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).errorDefaultActions(error);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every helper below reads this field, so calling them before onAttach throws
        // NullPointerException.
        activity = getActivity();
    }

    public User getUser() {
        // Throws ClassCastException if the application class is not OnePulseApp.
        return ((OnePulseApp) activity.getApplication()).getCurrentUser();
    }

    public Feature getFeature() {
        return ((OnePulseApp) activity.getApplication()).getFeature();
    }

    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }

    public void showProgressDialog() {
        // Goes through the unchecked baseActivity() cast, so a host that is not a BaseActivity
        // throws ClassCastException here.
        baseActivity().showProgressDialog();
    }

    public void dismissProgressDialog() {
        baseActivity().dismissProgressDialog();
    }

    public void showErrorDialog(String message) {
        // The title always comes from R.string.error, and the dialog is shown at once on the
        // cached activity.
        DialogHelper.createErrorDialog(activity.getString(R.string.error), message, false, activity).show();
    }

    public void setTitle(String title) {
        baseActivity().setTitleForActionBar(title);
    }

    public void setTitle(int titleRes) {
        // Resolves the resource through the cached activity, then uses the String overload.
        setTitle(activity.getString(titleRes));
    }

    public void showBackButton(boolean show) {
        baseActivity().showBackButton(show);
    }

    /**
     * Expands the main screen's app bar (animated or not).
     */
    public void showAppBar(boolean isAnimated) {
        if (activity instanceof SectionsActivity) {
            ((SectionsActivity) activity).showAppBar(isAnimated);
        }
    }

    public void doubleTapExit() {
        if (activity instanceof SectionsActivity) {
            ((SectionsActivity) activity).doubleTapExit();
        }
    }

    public void setProgressBarColorForPreLollipop(ProgressBar progressBar, int colorRes) {
        baseActivity().setProgressBarColorForPreLollipop(progressBar, colorRes);
    }

    /**
     * Hides the progress bar; it may already be gone with the views.
     */
    public void dismissProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            // INVISIBLE keeps the bar's layout space, unlike GONE, so surrounding views do not
            // shift.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void hideActiveKeyboard() {
        KeyboardHelper.hideSoftKeyboard(activity);
    }

    public int getStatusBarHeight() {
        return baseActivity().getStatusBarHeight();
    }

    public int getNavBarHeight() {
        return baseActivity().getNavBarHeight();
    }

    /**
     * Unchecked cast that is shared by all BaseActivity delegations in this class.
     */
    private BaseActivity baseActivity() {
        return (BaseActivity) activity;
    }
}
