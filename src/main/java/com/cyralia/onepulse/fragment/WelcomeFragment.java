/*
 * Inflates the welcome layout, moves it down by a top padding passed in from outside, and opens
 * SelectUsernameActivity or LoginActivity from its two buttons. The ButterKnife binding made in
 * onCreateView connects the click handlers and is released in onDestroyView.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.LoginActivity;
import com.cyralia.onepulse.activity.SelectUsernameActivity;

/**
 * Last tab for guests and signed-out users: leads to account creation (username first) or to
 * sign-in.
 */
public class WelcomeFragment extends BaseFragment {

    private static final String PADDING_TOP = "PADDING_TOP";

    private Unbinder unbinder;

    /**
     * paddingTop is in pixels, because the value goes straight into View.setPadding.
     */
    public static WelcomeFragment newInstance(int paddingTop) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(PADDING_TOP, paddingTop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = WelcomeFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Binding must happen before the view is shown, or the two @OnClick handlers are never
        // attached.
        unbinder = ButterKnife.bind(this, rootView);

        // Keeps the content below the app bar, as the other pages do.
        int paddingTop = getArguments() != null ? getArguments().getInt(PADDING_TOP, 0) : 0;
        // Adds to the layout's own top padding and keeps the other sides, so a 16 px layout
        // padding with 168 passed in gives 184.
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + paddingTop,
                rootView.getPaddingRight(), rootView.getPaddingBottom());

        return rootView;
    }

    @OnClick(R.id.welcome_register)
    public void openRegister() {
        startActivity(SelectUsernameActivity.createIntent(activity));
    }

    @OnClick(R.id.welcome_sign_in)
    public void openSignIn() {
        startActivity(LoginActivity.createIntent(activity));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is always set in onCreateView, which runs before onDestroyView.
        unbinder.unbind();
    }
}
