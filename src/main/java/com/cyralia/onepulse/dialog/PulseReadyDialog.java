/*
 * Non-cancelable dialog that shows the title and feed image of the PulseEnrol passed in its
 * arguments. Start removes the pending timeout, marks the enrolment enroled and opens
 * PulseEnrolActivity. Cancel, or the timeout after ten seconds, closes the dialog and asks
 * OnePulseApp to unsubscribe from the pulse. The handler and runnable are created in
 * onCreateDialog, and onDestroyView removes the runnable, so a pending timeout is dropped once the
 * view is destroyed.
 */
package com.cyralia.onepulse.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.utils.ImageUtils;

public class PulseReadyDialog extends DialogFragment {

    /**
     * Ten seconds in milliseconds, the delay given to postDelayed.
     */
    public static final int DIALOG_SHOW_TIMEOUT = 10 * 1000;
    @BindView(R.id.ready_title) TextView title;
    @BindView(R.id.ready_image) ImageView image;

    private Handler mHandler;
    private PulseEnrol pulseEnrol;
    private Runnable mRunnable;

    /**
     * Stores the enrolment as a Parcelable argument so it outlives fragment recreation, and
     * disables cancel so the dialog closes only through its buttons or the timeout.
     */
    public static PulseReadyDialog newInstance(PulseEnrol pulseEnrol) {
        PulseReadyDialog dialog = new PulseReadyDialog();
        Bundle args = new Bundle();
        args.putParcelable("pulse_enrol", pulseEnrol);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pulse_ready, null);
        // Binds the title, the image and both click handlers, so they must be bound before the
        // lines below use them.
        ButterKnife.bind(this, view);

        // Read from the arguments here, so a recreated fragment gets the same enrolment.
        pulseEnrol = getArguments().getParcelable("pulse_enrol");
        title.setText(pulseEnrol.getPulseTitle());
        ImageUtils.loadImage(image.getContext(), pulseEnrol.getPulseFeedItem().getImage(), image);

        builder.setView(view);
        mHandler = new Handler();
        // The timeout path does the same as tapping cancel. It may fire after the activity saved
        // its state, when the app is in the background.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
                unsubscribeFromPusher();
            }
        };
        // The countdown starts as the dialog is built; onStartClicked and onDestroyView remove it.
        mHandler.postDelayed(mRunnable, DIALOG_SHOW_TIMEOUT);

        // apply given theme to the AlertDialog
        builder.getContext().getTheme().applyStyle(R.style.PulseReadyDialogStyle, true);

        return builder.create();
    }

    @OnClick(R.id.ready_cancel)
    public void onCancelClicked() {
        dismiss();
        unsubscribeFromPusher();
    }

    /**
     * Checks the application type before casting, so any other Application class is skipped
     * instead of throwing ClassCastException.
     */
    private void unsubscribeFromPusher() {
        if (getActivity().getApplication() instanceof OnePulseApp) {
            ((OnePulseApp) getActivity().getApplication()).unsubscribeFromPulse();
        }
    }

    @OnClick(R.id.ready_start)
    public void onStartClicked() {
        mHandler.removeCallbacks(mRunnable);

        // The status is set on the same object handed to the intent builder, so the enrol screen
        // receives it as enroled, with the prequalifying step turned off.
        pulseEnrol.setQueueStatus("enroled");
        PulseEnrolActivity.PulseIntentBuilder builder = new PulseEnrolActivity.PulseIntentBuilder();
        builder.setEnrol(pulseEnrol)
                .setShowPrequalifying(false);

        startActivity(builder.build(getActivity()));
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending timeout so it cannot run after the view and its activity are gone.
        mHandler.removeCallbacks(mRunnable);
    }
}
