/*
 * A compound row that inflates verification_view into itself and shows a piece of text together
 * with one of four verification states. Every status change goes through updateView. In the
 * unverified state it shows the hint in italic hint colour and hides the status container. In the
 * other three states it shows the text in normal style and reveals the container with a spinner or
 * an icon and a coloured label. setTextToVerify resets the status, so callers must set the status
 * after setting the text.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class VerificationView extends LinearLayout {

    /**
     * These constants are the only values updateView recognises; any other value updates the text
     * line but leaves the container as it was.
     */
    public static final int UNVERIFIED = 0;
    public static final int VERIFICATION_IN_PROGRESS = 1;
    public static final int VERIFIED = 2;
    public static final int VERIFICATION_FAILED = 3;

    @BindView(R.id.verifyingField)
    TextView verifyingField;
    @BindView(R.id.verifiedViewContainer)
    View verifiedViewContainer;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.verifiedIcon)
    ImageView verifiedIcon;
    @BindView(R.id.verifiedState)
    TextView verifiedState;

    /**
     * setHint does not re-render, so a new hint appears only after the next setStatus or
     * setTextToVerify call.
     */
    private String hint;
    private String textToVerify;
    private int status = UNVERIFIED;

    public VerificationView(Context context) {
        super(context);
        init(context);
    }

    public VerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VerificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children are added directly to this LinearLayout.
        inflater.inflate(R.layout.verification_view, this, true);
        // Binding must finish before any setter runs, because updateView dereferences the bound
        // child views.
        ButterKnife.bind(this);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHint(int stringId) {
        this.setHint(getContext().getString(stringId));
    }

    public String getTextToVerify() {
        return textToVerify;
    }

    public void setTextToVerify(String textToVerify) {
        this.textToVerify = textToVerify;
        // An empty or null text returns the view to UNVERIFIED; any other text starts as
        // VERIFICATION_FAILED until the caller sets another status.
        this.setStatus(TextUtils.isEmpty(textToVerify) ? UNVERIFIED : VERIFICATION_FAILED);
        updateView();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        updateView();
    }

    private void updateView() {
        // Unverified rows show the hint in place of the text.
        verifyingField.setText(status == UNVERIFIED ? hint : textToVerify);
        verifyingField.setTextColor(ContextCompat.getColor(getContext(),
                status == UNVERIFIED ? R.color.textColorHint : R.color.dimGrey));
        verifyingField.setTypeface(null, status == UNVERIFIED ? Typeface.ITALIC : Typeface.NORMAL);
        switch (status) {
            case VERIFICATION_IN_PROGRESS:
                verifiedViewContainer.setVisibility(VISIBLE);
                verifiedIcon.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                verifiedState.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorHint));
                verifiedState.setText(R.string.verifying);
                break;
            case VERIFIED:
                verifiedViewContainer.setVisibility(VISIBLE);
                verifiedIcon.setVisibility(VISIBLE);
                verifiedIcon.setImageResource(R.drawable.green_tick);
                progressBar.setVisibility(GONE);
                verifiedState.setTextColor(ContextCompat.getColor(getContext(), R.color.lawnGreen));
                verifiedState.setText(R.string.verified);
                break;
            case VERIFICATION_FAILED:
                verifiedViewContainer.setVisibility(VISIBLE);
                verifiedIcon.setVisibility(VISIBLE);
                verifiedIcon.setImageResource(R.drawable.ic_verify_failed);
                progressBar.setVisibility(GONE);
                verifiedState.setTextColor(ContextCompat.getColor(getContext(), R.color.tomato));
                verifiedState.setText(R.string.verification_failed);
                break;
            // Only the container is hidden here; the icon and progress bar keep their old
            // visibility, and the other cases set both again before the container is shown.
            case UNVERIFIED:
                verifiedViewContainer.setVisibility(GONE);
                break;
        }
    }
}
