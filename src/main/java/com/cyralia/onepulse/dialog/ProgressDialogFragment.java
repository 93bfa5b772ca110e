/*
 * Shows a ProgressDialog with the please-wait message inside a DialogFragment, using the theme
 * from setTheme when it is nonzero; touching outside does not cancel it.
 */
package com.cyralia.onepulse.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.cyralia.onepulse.R;

public class ProgressDialogFragment extends DialogFragment {

    private int theme;

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    /**
     * Skips the superclass call, so none of DialogFragment's own state goes into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog;
        // A theme of 0, the value when setTheme was never called, builds the dialog with the
        // single-argument constructor and its default theme.
        if (theme != 0) {
            progressDialog = new ProgressDialog(getActivity(), theme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getActivity().getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
