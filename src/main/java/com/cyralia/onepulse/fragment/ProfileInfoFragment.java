/*
 * Shows a list of Demographics passed in the arguments and redraws it when an
 * UpdateAccountInformation event arrives. The list lives in the arguments Bundle: newInstance
 * writes it, onCreateView reads it, and the event handler writes the new list back. The fragment
 * is registered with EventBus only between onStart and onStop.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ProfileInfoRecyclerAdapter;
import com.cyralia.onepulse.events.UpdateAccountInformation;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's demographic answers, grouped by category. A tap on a row opens its options (the
 * adapter posts OpenOptionEvent); saved answers come back as UpdateAccountInformation.
 */
public class ProfileInfoFragment extends BaseFragment {

    /**
     * Arguments key for the list, used when it is written, read and overwritten.
     */
    private static final String DEMOGRAPHICS = "demographics";

    private RecyclerView recyclerView;

    /**
     * The list goes into the arguments, so it survives fragment re-creation together with them.
     */
    public static ProfileInfoFragment newInstance(ArrayList<Demographics> demographics) {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(DEMOGRAPHICS, demographics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so the logd call in onEvent tags its output with this class name.
        TAG = ProfileInfoFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_info, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // A missing list becomes an empty one, so the adapter always gets a non-null list.
        ArrayList<Demographics> demographics = getArguments().getParcelableArrayList(DEMOGRAPHICS);
        showDemographics(demographics != null ? demographics : new ArrayList<Demographics>());

        return rootView;
    }

    private void showDemographics(ArrayList<Demographics> demographics) {
        // Builds a new adapter on each call instead of updating the current one.
        recyclerView.setAdapter(new ProfileInfoRecyclerAdapter(activity, demographics));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers in onStart and unregisters in onStop, so the pair stays balanced, and EventBus
        // rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The adapter groups its rows when it is built, so the new list gets a new adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAccountInformation event) {
        Utils.logd(TAG, "UpdateAccountInformation");
        if (recyclerView != null && event.getUpdatedDemographics() != null) {
            // Writes the update back into the arguments, so a view re-created later (for example
            // on return from the back stack) shows the new answers and not the list from
            // newInstance.
            getArguments().putParcelableArrayList(DEMOGRAPHICS, event.getUpdatedDemographics());
            showDemographics(event.getUpdatedDemographics());
        }
    }
}
