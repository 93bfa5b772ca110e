package com.cyralia.onepulse.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

/**
 * One card of the legacy pulse stack (PulseActivity). The default view is fragment_pulse: a
 * NonScrollableCardView holding the list and a plain cover ("dummy content") that hides the card's
 * content while the card waits behind the front one.
 */
public class BasePulseFragment extends Fragment {

    protected String TAG = "BasePulseFragment";

    protected Activity activity;

    /**
     * Bound as optional views: the card layouts of the subclasses don't all have them.
     */
    @Nullable
    @BindView(R.id.pulse_recyclerview)
    protected RecyclerView recyclerView;
    @Nullable
    @BindView(R.id.pulse_card_view)
    protected NonScrollableCardView cardView;
    @Nullable
    @BindView(R.id.pulse_dummy_content)
    View dummyContent;

    /**
     * Cards start covered; PulseActivity uncovers the one that comes to the front. The value is
     * kept so that a call made before the view exists applies once it does.
     */
    protected boolean isShowDummyContent = true;

    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pulse, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ScalePageTransformer leaves a page without a tag untransformed. Cards that set no tag of
        // their own get the stack depth that PulseActivity wrote to "position".
        if (view.getTag() == null) {
            view.setTag(getArguments() != null ? getArguments().getInt("position") : 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Covers (show) or uncovers the card's content; uncovering fades out when animate is set.
     */
    public void showDummyContent(boolean show, boolean animate) {
        isShowDummyContent = show;
        if (dummyContent == null) {
            return;
        }
        final View dummy = dummyContent;
        dummy.animate().cancel();
        if (show) {
            dummy.setAlpha(1f);
            dummy.setVisibility(View.VISIBLE);
        } else if (animate && dummy.getVisibility() == View.VISIBLE) {
            dummy.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    dummy.setVisibility(View.GONE);
                    dummy.setAlpha(1f);
                }
            });
        } else {
            dummy.setVisibility(View.GONE);
        }
    }

    public View getDummyContent() {
        return dummyContent;
    }

    public View getRecyclerView() {
        return recyclerView;
    }

    public User getUser() {
        return ((OnePulseApp) activity.getApplication()).getCurrentUser();
    }
}
