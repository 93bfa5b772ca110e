/*
 * Shows a list of friends. onCreateView binds the views, sets up a vertical RecyclerView with an
 * empty FriendsAdapter and a divider, and then requests friends from OnePulseApi. The response
 * hides the progress bar and hands the parsed list to the adapter only when it is non-empty.
 * Request errors go to the default error listener.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.FriendsAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendsFragment extends BaseFragment {
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    private Unbinder unbinder;

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = FriendsFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        // Binding must precede init and getFriends, which both use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        init();
        getFriends();

        return rootView;
    }

    private void init() {
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // false lets the RecyclerView resize as the adapter's contents change.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FriendsAdapter(null));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity, R.color.create_input_inactive, true, false));
    }

    private void getFriends() {
        OnePulseApi.getFriends(TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utils.logd(TAG, response.toString());
                // The progress bar is hidden whatever comes back. A null or empty parsed list
                // leaves the adapter as init created it.
                progressBar.setVisibility(View.INVISIBLE);

                ArrayList<Friend> friends = new Friend().parseList(response);
                if (friends != null && !friends.isEmpty()) {
                    ((FriendsAdapter) recyclerView.getAdapter()).setFriends(friends);
                }
            }
        }, getDefaultErrorListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views. Note that the request callback does not check progressBar for
        // null after this.
        unbinder.unbind();
    }
}
