/*
 * Builds AppCompat alert dialogs from one custom layout with a title, a message and one or two
 * buttons. Many overloads resolve string resources and fill in defaults, and all of them reach
 * buildDialog through the public seven-argument createDialog. Each overload only picks which
 * strings, listener and finish flag go in; the view wiring, button visibility and click routing
 * live in buildDialog alone. A listener takes over dismissal: taps call it with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and the dialog stays open unless the listener closes it. With isFinishActivity
 * set, the host activity is finished on OK, on dismiss and on cancel.
 */
package com.cyralia.onepulse.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.cyralia.onepulse.R;

public class DialogHelper {

    /**
     * Inflates alert_view into a DialogStyle builder and creates the dialog before filling the
     * views, so the click handlers can close over it.
     */
    private static AppCompatDialog buildDialog(final String title, final String message, final String okButton,
                                               final String cancelButton, final boolean isFinishActivity,
                                               final DialogInterface.OnClickListener listener, final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.alert_view, null);

        builder.setView(view);
        // Created before any listener is attached because every handler below captures this final
        // reference.
        final AppCompatDialog dialog = builder.create();

        TextView titleTextView = view.findViewById(R.id.title);
        TextView messageTextView = view.findViewById(R.id.message);
        LinearLayout buttonsBar = view.findViewById(R.id.buttonsBar);
        TextView okButtonTextView = view.findViewById(R.id.buttonOne);
        View divider = view.findViewById(R.id.divider);
        TextView cancelButtonTextView = view.findViewById(R.id.buttonTwo);


        // TextUtils.isEmpty treats null and empty alike, so either one keeps whatever text the
        // layout already has.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setText(message);
        }
        // With no cancel label the bar's weight sum drops to 1 and the divider and second button
        // are hidden, so the OK button fills the bar alone; createRetryDialog and every overload
        // that passes null take this path.
        if (TextUtils.isEmpty(cancelButton)) {
            buttonsBar.setWeightSum(1);
            divider.setVisibility(View.GONE);
            cancelButtonTextView.setVisibility(View.GONE);
        } else {
            cancelButtonTextView.setText(cancelButton);
            // Cancel reports BUTTON_NEGATIVE to the listener, or just dismisses when there is
            // none; it does not call finish itself, but a dismiss still reaches the dismiss
            // listener below.
            cancelButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    else
                        dialog.dismiss();
                }
            });
        }

        // A null or empty OK label falls back to the R.string.ok text.
        okButtonTextView.setText(TextUtils.isEmpty(okButton) ? activity.getString(R.string.ok) : okButton);

        okButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes before the listener runs; with no listener, the dismiss that follows
                // fires onDismiss, which calls finish a second time.
                if(isFinishActivity){
                    activity.finish();
                }

                if (listener != null)
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                else
                    dialog.dismiss();
            }
        });


        // Covers every way the dialog closes, including a listener's own dismiss call, so with
        // isFinishActivity the activity ends however the dialog goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isFinishActivity){
                    activity.finish();
                }
            }
        });

        // Runs on back press or a cancelling touch; createRetryDialog replaces this listener with
        // its own.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(isFinishActivity){
                    activity.finish();
                }
            }
        });

        return dialog;
    }

    /**
     * Entry point with every option; each other overload in this class funnels through it.
     */
    public static AppCompatDialog createDialog(final String title, final String message, final String okButton,
                                               final String cancelButton, final boolean isFinishActivity,
                                               final DialogInterface.OnClickListener listener, final Activity activity) {
        return buildDialog(title, message, okButton, cancelButton, isFinishActivity, listener, activity);
    }

    /**
     * One Retry button and no cancel button. isFinishActivity is false, so tapping Retry or
     * dismissing leaves the activity alone, but the replacement cancel listener finishes it
     * whenever the user cancels, for example with back.
     */
    public static AppCompatDialog createRetryDialog(@StringRes int title, @StringRes int message,
                                                    final DialogInterface.OnClickListener listener, final Activity activity) {

        AppCompatDialog dialog = createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.retry),
                null, false, listener, activity);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        return dialog;
    }

    /**
     * OK and Cancel labels come from resources, and the listener decides what each button does.
     */
    public static AppCompatDialog createDialog(@StringRes int title, @StringRes int message,
                                               final DialogInterface.OnClickListener listener, final Activity activity) {
        return createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.ok),
                activity.getString(R.string.cancel), false, listener, activity);
    }

    /**
     * Single OK button that only dismisses, since no listener is passed.
     */
    public static AppCompatDialog createDialog(@StringRes int title, @StringRes int message, final Activity activity) {
        return createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.ok),
                null, false, null, activity);
    }

    /**
     * Single button with a caller-given label that dismisses; an empty label becomes the OK text
     * in buildDialog.
     */
    public static AppCompatDialog createDialog(final String title, final String message, final String okButton, final Activity activity) {
        return createDialog(title, message, okButton, null, false, null, activity);
    }

    /**
     * Single button with no listener, so a tap dismisses and, when isFinishActivity is set, also
     * finishes the activity.
     */
    public static AppCompatDialog createErrorDialog(final String title, final String message, String okButton, boolean isFinishActivity, final Activity activity) {
        return createDialog(title, message, okButton, null, isFinishActivity, null, activity);
    }

    public static AppCompatDialog createErrorDialog(final String title, final String message, boolean isFinishActivity, final Activity activity) {
        return createDialog(title, message, activity.getString(R.string.ok), null, isFinishActivity, null, activity);
    }

    public static AppCompatDialog createErrorDialog(@StringRes int title, @StringRes int message,
                                                    boolean isFinishActivity, final Activity activity) {


        return createDialog(activity.getString(title), activity.getString(message), activity.getString(R.string.ok), null, isFinishActivity, null, activity);
    }

    /**
     * Two buttons with labels from resource ids; the listener receives which one was tapped.
     */
    public static AppCompatDialog createErrorDialog(@StringRes int title, @StringRes int message,
                                                    int okButton, int cancelButton,
                                                    final DialogInterface.OnClickListener listener, final Activity activity) {


        return createDialog(activity.getString(title), activity.getString(message), activity.getString(okButton), activity.getString(cancelButton), false, listener, activity);
    }

    /**
     * Same as the overload above, but the message is given as text, such as one built at runtime.
     */
    public static AppCompatDialog createErrorDialog(@StringRes int title, final String message,
                                                    int okButton, int cancelButton,
                                                    final DialogInterface.OnClickListener listener, final Activity activity) {


        return createDialog(activity.getString(title), message, activity.getString(okButton), activity.getString(cancelButton), false, listener, activity);
    }

    /**
     * Single OK button whose tap goes to the listener; with isFinishActivity the activity is
     * finished before the listener is called.
     */
    public static AppCompatDialog createErrorDialog(final String title, final String message,
                                                    boolean isFinishActivity, final DialogInterface.OnClickListener listener,
                                                    final Activity activity) {
        return createDialog(title, message, activity.getString(R.string.ok), null, isFinishActivity, listener, activity);
    }

}
