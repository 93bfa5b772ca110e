/*
 * Shows the choices of one demographic question as a vertical list and exposes the user's picks.
 * The arguments carry an OpenOptionEvent whose demographics feed the list adapter, plus an
 * optional update-mode flag that decides whether the account menu is added. Under
 * ProfileInformationActivity the action bar shows the question text while the view exists, and the
 * profile-information title comes back when the view is destroyed. Callers read selections and the
 * language check through the adapter, so the view must already be created.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.ProfileInformationActivity;
import com.cyralia.onepulse.adapter.OptionsRecyclerAdapter;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.util.ArrayList;

public class OptionsFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private Unbinder unbinder;

    /**
     * Argument key for the update-mode flag; the one-argument factory never sets it, so it reads
     * as false.
     */
    private static final String IS_UPDATE_MODE = "IS_UPDATE_MODE";

    private boolean isUpdateMode;

    /**
     * Creates a fragment without update mode, so no menu is added.
     */
    public static OptionsFragment newInstance(OpenOptionEvent options) {
        OptionsFragment optionsFragment = new OptionsFragment();
        Bundle bdl = new Bundle();
        bdl.putParcelable("options", options);
        optionsFragment.setArguments(bdl);
        return optionsFragment;
    }

    public static OptionsFragment newInstance(OpenOptionEvent options, boolean isUpdateMode) {
        OptionsFragment optionsFragment = new OptionsFragment();
        Bundle bdl = new Bundle();
        bdl.putParcelable("options", options);
        bdl.putBoolean(IS_UPDATE_MODE, isUpdateMode);
        optionsFragment.setArguments(bdl);
        return optionsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_options, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        OpenOptionEvent options = getArguments().getParcelable("options");
        isUpdateMode = getArguments().getBoolean(IS_UPDATE_MODE, false);
        // The menu is requested only in update mode, and onCreateOptionsMenu checks the flag again
        // before inflating.
        setHasOptionsMenu(isUpdateMode);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity, true, false));
        recyclerView.setAdapter(new OptionsRecyclerAdapter(recyclerView, options.getDemographics()));

        // The title is changed only under ProfileInformationActivity; onDestroyView puts back the
        // generic title.
        if (activity instanceof ProfileInformationActivity)
            ((ProfileInformationActivity) getActivity()).getSupportActionBar().setTitle(options.getDemographics().getText());

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (isUpdateMode) {
            inflater.inflate(R.menu.account_menu, menu);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (activity instanceof ProfileInformationActivity)
            ((ProfileInformationActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.profile_information));

        unbinder.unbind();
    }

    /**
     * Each getter casts the RecyclerView's adapter, so it depends on onCreateView having set that
     * adapter.
     */
    public Option getSelectedOption() {
        return ((OptionsRecyclerAdapter) recyclerView.getAdapter()).getSelectedOption();
    }

    /**
     * Returns the adapter's item list as given by getItems.
     */
    public ArrayList<Option> getSelectedOptions() {
        return ((OptionsRecyclerAdapter) recyclerView.getAdapter()).getItems();
    }

    /**
     * Compares the adapter's title with the localized pulse_language string, so the result depends
     * on the two texts matching in the current locale.
     */
    public boolean isLanguageUpdate() {
        return ((OptionsRecyclerAdapter) recyclerView.getAdapter()).getTitle().equals(getString(R.string.pulse_language));
    }
}
