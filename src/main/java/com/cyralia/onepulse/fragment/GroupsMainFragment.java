/*
 * Shows the groups overview in a vertical list with pull-to-refresh. onCreateView binds the views,
 * creates a RenderScript context that each adapter shares, sets up refresh and the list, and
 * starts a network fetch. A successful response is parsed, cached in TempStorage and shown.
 * onResume shows any cached data at once, so the screen does not wait for the network. EventBus
 * error events stop the progress indicators, and update events push new data into the adapter, or
 * create one if none exists yet.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.RenderScript;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.GroupsAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.utils.LLManagerWithoutAnimation;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GroupsMainFragment extends BaseFragment {

    /**
     * Created in onCreateView, passed to every adapter and destroyed in onDestroyView.
     */
    private RenderScript renderScript;
    private GroupsAdapter adapter;
    private Unbinder unbinder;

    @BindView(R.id.srPulseFeed)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindDimen(R.dimen.progress_bar_top_margin)
    int progress_bar_height;

    public static GroupsMainFragment newInstance() {
        return new GroupsMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = GroupsMainFragment.class.getSimpleName();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Created before getGroups, so it exists before any adapter is built.
        renderScript = RenderScript.create(inflater.getContext());

        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        setUpSwipeRefresh();
        setUpRecyclerView();
        // A fresh fetch starts each time the view is created, even when cached data exists.
        getGroups();

        return view;
    }

    private void setUpSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.purple);
        // The spinner's end offset is the bound margin plus 5 dp in pixels; for example, a 48 px
        // margin at density 2 gives 48 + 10 = 58 px.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (progress_bar_height + (int) Utils.dp2px(getResources(), 5f)));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Utils.logd(TAG, "SwipeRefreshLayout.onRefresh");
                // A pull gesture reruns the same fetch as the first load.
                getGroups();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so cached data from an earlier fetch is shown while the new
        // fetch runs; its response later replaces the adapter.
        GroupsData data = TempStorage.getGroupsData();
        if (data != null) {
            showGroups(data);
        }
    }

    private void setUpRecyclerView() {
        LLManagerWithoutAnimation llm = new LLManagerWithoutAnimation(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
    }

    private void setUpAdapter(GroupsData groupsData) {
        if (adapter != null) {
            // The previous adapter's awaitIfNeeded runs before the new adapter takes its place and
            // shares the same renderScript.
            adapter.awaitIfNeeded();
        }
        adapter = new GroupsAdapter(groupsData, renderScript);
        recyclerView.setAdapter(adapter);
    }

    private void getGroups() {
        // The gesture has already turned the spinner on when a refresh comes from a pull, so it is
        // set only for the first load.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OnePulseApi.getGroups(TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utils.logd(TAG, response.toString());
                swipeRefreshLayout.setRefreshing(false);
                GroupsData groupsData = new GroupsData().parse(response);
                // Cached so that onResume can show it at once the next time.
                TempStorage.setGroupsData(groupsData);
                showGroups(groupsData);
            }
        }, getDefaultErrorListener());
    }

    private void showGroups(GroupsData groupsData) {
        setUpAdapter(groupsData);
        dismissProgressBar(progressBar);
        // The views are null after onDestroyView unbinds them, so the spinner is touched only
        // while bound.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnResponseErrorEvent onResponseErrorEvent) {
        // Stops the progress indicators whatever request failed, since the event carries nothing
        // this handler checks.
        dismissProgressBar(progressBar);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupsDataEvent updateGroupsDataEvent) {
        GroupsData groupsData = updateGroupsDataEvent.getData();
        if (groupsData != null) {
            // Keeps the current adapter and its state when one exists; otherwise builds one.
            if (adapter != null) {
                adapter.setData(groupsData);
            } else {
                setUpAdapter(groupsData);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound first, then the shared RenderScript is destroyed and nulled, so a
        // later call skips the destroy.
        unbinder.unbind();
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
