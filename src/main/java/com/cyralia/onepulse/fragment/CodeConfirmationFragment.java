/*
 * Collects a four-character verification code typed into a row of input fields and posts it on the
 * EventBus with the mobile number and data token. onCreateView reads the mobile number and token
 * that newInstance stored in the arguments, fills in the hint, and wires every field to one shared
 * text watcher and one shared editor-action listener. goNext compares the fields against the
 * cached code array to find the one that changed and moves focus forward on entry or back on
 * deletion. The keyboard Done action and the activity's onDoneClicked both lead to confirmMobile.
 * The underlined resend link calls the update-mobile API and replaces dataToken with the token
 * from the response.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.utils.Utils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Used to confirm the code provided
 */

public class CodeConfirmationFragment extends BaseFragment implements AccountActivity.DoneExtended {

    /**
     * Request type sent in AccountOptionEvent so the receiver can tell this event is a mobile
     * confirmation.
     */
    public static final int MOBILE_CONFIRMATION = 99;

    @BindView(R.id.hint) TextView hint;
    @BindView(R.id.resend_sms) TextView resendSMS;

    @BindView(R.id.confirmationView)
    LinearLayout confirmationView;

    /**
     * Holds the text last seen in each field, by position; goNext compares against it to find
     * which field changed. It starts as empty strings, so the first digit typed counts as a
     * change.
     */
    private String[] code = new String[]{ "", "", "", "" };

    private Unbinder unbinder;
    private String dataToken;
    private String mobile;

    /**
     * Puts both values in the arguments under the keys that onCreateView reads back.
     */
    public static CodeConfirmationFragment newInstance(String mobile, String dataToken) {
        CodeConfirmationFragment fragment = new CodeConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("data_token", dataToken);
        args.putString("primary_mobile", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = CodeConfirmationFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_code_confirmation, container, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Binding must come before setUpHint and setUpConfirmationViews, which use the bound
        // views.
        unbinder = ButterKnife.bind(this, view);

        setTitle(R.string.verification);

        // Without arguments both values stay null, and the hint then shows the text "null",
        // because String.valueOf of a null object returns that string.
        dataToken = getArguments() != null ? getArguments().getString("data_token") : null;
        mobile = getArguments() != null ? getArguments().getString("primary_mobile") : null;

        setUpHint();
        setUpConfirmationViews();

        showInputMethod();

        return view;
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void setUpHint() {
        // The layout's hint text is used as a format string, and the mobile number fills its
        // placeholder.
        hint.setText(String.format(hint.getText().toString(), String.valueOf(mobile)));
        resendSMS.setPaintFlags(resendSMS.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMobile();
            }
        });
    }

    private void setUpConfirmationViews() {
        // One watcher and one action listener are shared by all the fields, so goNext rescans
        // every field instead of being told which one fired.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                goNext();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        TextView.OnEditorActionListener oeal = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; other actions return false and get their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDoneClicked();
                    return true;
                }
                return false;
            }
        };
        // Every child of confirmationView is cast to EditText, so it may contain only edit fields.
        for (int i = 0; i < confirmationView.getChildCount(); ++i) {
            EditText editText = (EditText) confirmationView.getChildAt(i);
            editText.addTextChangedListener(tw);
            editText.setOnEditorActionListener(oeal);
        }
    }

    /**
     * Example: with code ["1","","",""], typing 2 in field 1 gives c="2", which differs, so next
     * is child 2 and code[1] becomes "2". Clearing field 1 instead gives c="" and moves focus to
     * child 0. Past either end, getChildAt returns null, so focus stays where it is.
     */
    private void goNext() {
        View next = null;
        for (int i = 0; i < confirmationView.getChildCount(); ++i) {
            EditText v = (EditText) confirmationView.getChildAt(i);
            String c = TextUtils.isEmpty(v.getText()) ? "" : v.getText().toString();
            // A field that was emptied points focus one field back, and a filled field points it
            // one field forward.
            if (!code[i].equals(c)) next = confirmationView.getChildAt(i + (c.equals("") ? -1 : 1));
            code[i] = c;
            // The loop stops at the first changed field that has a focus target, so fields after
            // it keep their cached values until the next change.
            if (next != null) break;
        }
        if (next != null ) {
            next.requestFocus();
        }
        Utils.logd(TAG, Arrays.toString(code));
    }

    private void updateMobile() {
        showProgressDialog();
        // Sends the stored mobile number with the current user's data token. The progress dialog
        // is dismissed here on success; failures go to the default error listener.
        OnePulseApi.updateMobile(TAG, mobile, getUser().getDataToken(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();
                if (response != null) {
                    // optString returns an empty string when the key is absent, so such a response
                    // clears the stored token.
                    dataToken = response.optString("data_token");
                }
            }
        }, getDefaultErrorListener());
    }

    private void confirmMobile() {
        String code = getCode();
        // If any field is empty the joined code is shorter and nothing happens. For example,
        // ["1","2","","4"] gives "124", which has length 3.
        if (code.length() == 4) {
            hideActiveKeyboard();
            // Carries whichever token is current, including one replaced by a resend.
            EventBus.getDefault().post(new AccountOptionEvent(MOBILE_CONFIRMATION, code, dataToken, mobile));
        }
    }

    /**
     * Called by the hosting activity through DoneExtended; it takes the same path as the
     * keyboard's Done action.
     */
    @Override
    public void onDoneClicked() {
        confirmMobile();
    }

    /**
     * Joins the fields in order. Empty fields add nothing, so a gap shortens the result instead of
     * leaving a placeholder.
     */
    private String getCode() {
        String c = "";
        for (String s : code) c += s;
        return c;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields back to null once the view is destroyed.
        unbinder.unbind();
    }
}
