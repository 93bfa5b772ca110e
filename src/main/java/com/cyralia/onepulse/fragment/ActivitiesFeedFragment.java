/*
 * Shows one paged activity feed, either messages or results, chosen by the TYPE argument. Page
 * fetches go through getActivityFeed, which is guarded by isInProcess so only one runs at a time.
 * The response sets the pagination state and hands the JSON to ProcessActivitiesTask, which parses
 * it off the main thread and then either rebuilds the adapter for page 1 or appends later pages.
 * Fetches start on view creation, on pull-to-refresh, on scrolling near the end and on an
 * UpdateFeed event. The messages feed also listens on EventBus for item actions, the feedback
 * footer toggle and error resets.
 */
package com.cyralia.onepulse.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.RenderScript;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseResultsActivity;
import com.cyralia.onepulse.adapter.ActivityFeedAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.OpenPulseActivityEvent;
import com.cyralia.onepulse.events.SendFeedbackEvent;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.listeners.EndlessRecyclerOnScrollListener;
import com.cyralia.onepulse.model.ActivityModel;
import com.cyralia.onepulse.model.Pagination;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFeedFragment extends BaseFragment {

    /* ──────────────────────────────────────────────────────────────────────────────────── I N S T A N C E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                        I N S T A N C E                                              ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Instance

    public static final String TYPE = "TYPE";

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.srActivityFeed) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.footerButton) RelativeLayout footerButton;
    @BindView(R.id.sendMsgButton) Button sendMsgButton;

    /**
     * Pixel heights summed in setUpSwipeRefresh to push the refresh spinner below both bars.
     */
    @BindDimen(R.dimen.tab_bar_height) int tab_bar_height;
    @BindDimen(R.dimen.actionBarHeight) int actionBarHeight;

    private StickyRecyclerHeadersDecoration headersDecor;
    private ActivityFeedAdapter adapter;
    /**
     * Non-null while a page request is in flight; onLoadMore refuses to fetch while it is set, and
     * both the success listener and the error event clear it.
     */
    private Request feedRequest;

    private String type;
    private RenderScript renderScript;
    private ProcessActivitiesTask processActivitiesTask;
    private Unbinder unbinder;
    /**
     * Starts true so the first scroll can load; each response recomputes it from pagination.
     */
    private boolean canLoadMore = true;
    private boolean shouldReloadFeed;
    /**
     * Blocks overlapping fetches from the start of a request until parsing finishes. It is cleared
     * only in onPostExecute, onCancelled and the OnResponseErrorEvent handler; until one of these
     * runs, getActivityFeed does nothing.
     */
    private boolean isInProcess;

    /**
     * Stores the type in the arguments bundle, which is kept when the fragment is recreated, and
     * onCreateView reads it back from there.
     */
    public static ActivitiesFeedFragment newInstance(String type) {
        ActivitiesFeedFragment fragment = new ActivitiesFeedFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    public ActivitiesFeedFragment() {}

    /* ─────────────────────────────────────────────────────────────────────────────── L I F E C Y C L E ───── */
    /* ╔═════════════════════════════════════════════════════════════════════════════════════════════════════╗
       ║                                                                                                     ║
       ║                                L I F E C Y C L E                                                    ║
       ║                                                                                                     ║
       ╚═════════════════════════════════════════════════════════════════════════════════════════════════════╝ */
    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = ActivitiesFeedFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        // A new instance is created for each view and destroyed in onDestroyView; it is handed to
        // each new adapter.
        renderScript = RenderScript.create(inflater.getContext());

        unbinder = ButterKnife.bind(this, view);

        // Falls back to the notifications string when no TYPE was given. getActivityFeed requests
        // "messages" for any type other than "results".
        type = getArguments().getString(TYPE, getString(R.string.notifications));

        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        setUpRecyclerView();
        setUpSwipeRefresh();

        // Loads page 1 as soon as the view exists.
        getActivityFeed(1);

        // The footer stays hidden until a SendFeedbackEvent asks for it.
        footerButton.setVisibility(View.GONE);

        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The input lives in the row at adapter position 0; if that row is not laid out,
                // the holder is null and the click does nothing.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                EditText editText = holder != null ? (EditText) holder.itemView.findViewById(R.id.messageInput) : null;
                if (editText != null) {

                    String message = editText.getText().toString();
                    // Empty text sends nothing, but the field is still cleared and the keyboard
                    // hidden below.
                    if (!TextUtils.isEmpty(message)) {
                        showProgressDialog();
                        OnePulseApi.sendFeedback(TAG, message, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Utils.logd(TAG, response.toString());
                                dismissProgressDialog();
                                try {
                                    // A toast appears only for status_code 200. A missing key
                                    // throws JSONException, which is swallowed; the dialog has
                                    // already been dismissed, so nothing else happens.
                                    if (response.getInt("status_code") == 200)
                                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                }
                            }
                        }, getDefaultErrorListener());
                    }

                    editText.setText("");
                    editText.clearFocus();
                    KeyboardHelper.hideSoftKeyboard(editText.getContext(), editText);
                }
            }
        });

        return view;
    }



    private void setUpSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.purple);
        // The end offset stacks both bar heights plus 5dp. For example, bars of 112 and 144
        // pixels, with 5dp as 15 pixels, put the spinner at 271 pixels.
        swipeRefreshLayout.setProgressViewOffset(false, 0, tab_bar_height + actionBarHeight + (int) Utils.dp2px(getResources(), 5.0F));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Utils.logd(TAG, "SwipeRefreshLayout.onRefresh");
                getActivityFeed(1);
            }
        });
    }

    private void setUpRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override public void onLoadMore(int current_page) {
                // Page 1 comes from onCreateView, refresh and UpdateFeed, so scrolling fetches
                // only later pages. It does so only when no request is pending and the last
                // response reported more pages.
                if (current_page > 1 && feedRequest == null && canLoadMore)  getActivityFeed(current_page);
            }
        });
    }

    private void setUpAdapter(List<ActivityModel> list) {
        if (recyclerView != null) {
            // Calls awaitIfNeeded on the previous adapter before replacing it with a new one built
            // from the given list.
            if (adapter != null)
                adapter.awaitIfNeeded();
            adapter = new ActivityFeedAdapter(activity, list, recyclerView, renderScript, type);

            headersDecor = new StickyRecyclerHeadersDecoration(adapter);

            // The decoration caches sticky headers; invalidating them on every full data change
            // keeps headers in step with the items.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override public void onChanged() {
                    headersDecor.invalidateHeaders();
                }
            });

            recyclerView.setAdapter(adapter);

            // Added after setAdapter; onPostExecute removes the previous decoration before calling
            // this method.
            recyclerView.addItemDecoration(headersDecor);
        }
    }

    /**
     * Requests the given page of the feed; unknown types fall back to "messages".
     */
    private void getActivityFeed(int page) {
        // Calls made while a fetch or parse is still running are dropped, not queued.
        if (!isInProcess) {
            isInProcess = true;

            // Shows the swipe spinner only when neither the first-load progress bar nor a refresh
            // is already showing progress.
            if (progressBar.getVisibility() != View.VISIBLE && !swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(true);

            Utils.logd(TAG, "getting activities. Page: " + page);

            // For "results", the error listener also runs this fragment's OnResponseErrorEvent
            // handler before the default error handling.
            switch (type) {
                case "messages":
                    feedRequest = OnePulseApi.getActivityFeed(TAG, "messages", page, feedResponseListener, getDefaultErrorListener());
                    break;
                case "results":
                    // This page does not register for OnResponseErrorEvent, so it is reset here.
                    feedRequest = OnePulseApi.getActivityFeed(TAG, "results", page, feedResponseListener, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Called directly rather than through EventBus; it resets isInProcess,
                            // feedRequest and the progress views.
                            onEvent(new OnResponseErrorEvent());
                            getDefaultErrorListener().onErrorResponse(error);
                        }
                    });
                    break;
                default:
                    feedRequest = OnePulseApi.getActivityFeed(TAG, "messages", page, feedResponseListener, getDefaultErrorListener());
                    break;
            }
        }
    }


    private Response.Listener<JSONObject> feedResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d(TAG, response != null ? response.toString() : "null");

            // Can be null here because the response may arrive after onDestroyView has unbound the
            // views.
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            // Clearing the request lets onLoadMore fetch again, while isInProcess stays set until
            // parsing ends.
            feedRequest = null;
            shouldReloadFeed = false;

            if (response != null) {
                Pagination pagination = new Pagination().parse(response.optJSONObject("pagination"));
                // For example, page 2 of 5 keeps loading on, page 5 of 5 turns it off, and a null
                // pagination turns it off.
                canLoadMore = pagination != null && pagination.getCurrentPage() < pagination.getLastPage();
                // Passes the current page from pagination, or 2 when pagination is null. A
                // response without pagination is therefore appended rather than replacing the
                // list, unless no adapter exists yet.
                processResponse(response, pagination != null && pagination.getCurrentPage() == 1 ? pagination.getCurrentPage() : pagination != null ? pagination.getCurrentPage() : 2);
            }
        }
    };

    private void processResponse(JSONObject response, int page) {
        processActivitiesTask = null;
        // Each response gets its own task, since an AsyncTask can run only once; the field keeps
        // the latest task so onPause can cancel it.
        processActivitiesTask = new ProcessActivitiesTask(page);
        processActivitiesTask.execute(response);
    }

    /**
     * Process activities feed response in background thread.
     */
    private class ProcessActivitiesTask extends AsyncTask<JSONObject, Void, List<ActivityModel>> {
        private int page;

        public ProcessActivitiesTask(int page) {
            this.page = page;
        }

        @Override
        protected List<ActivityModel> doInBackground(JSONObject... params) {
            // Parsing runs on the background thread, and the result is delivered to onPostExecute
            // on the main thread.
            return new ActivityModel().parseList(params[0]);
        }

        @Override
        protected void onPostExecute(List<ActivityModel> activityList) {
            super.onPostExecute(activityList);

            // The first-load progress bar is dismissed whether or not the task was cancelled.
            dismissProgressBar(progressBar);

            if (!isCancelled()) {
                // Page 1 replaces the whole list, on refreshes too. A later page that arrives with
                // no adapter also rebuilds the list from its own items alone.
                if (page == 1 || adapter == null) {
                    if (recyclerView != null)
                        recyclerView.removeItemDecoration(headersDecor);

                    adapter = null;
                    headersDecor = null;
                    setUpAdapter(activityList);
                }else {
                    // A null or empty later page leaves the list as it is.
                    if (activityList != null && !activityList.isEmpty())
                        adapter.addItems(activityList);
                }
            }
            // Reset last, so a new fetch can start only once the list has been updated.
            isInProcess = false;
        }

        @Override
        protected void onCancelled() {
            isInProcess = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a task in the RUNNING state is cancelled; its onCancelled then clears isInProcess.
        if (processActivitiesTask != null && processActivitiesTask.getStatus() == AsyncTask.Status.RUNNING) {
            processActivitiesTask.cancel(true);
            processActivitiesTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views; callbacks that arrive later check swipeRefreshLayout for null.
        unbinder.unbind();

        if (renderScript != null) {
            // Released here because onCreateView creates a new instance for each view.
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the messages feed subscribes, so the results feed receives none of the events
        // handled below.
        if (type.equals("messages"))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Declares no thread mode, so it runs on whatever thread posts the event, unlike the other
     * handlers, which run on the main thread.
     */
    @Subscribe
    public void onEvent(final OpenPulseActivityEvent event) {
        Utils.logd(TAG, "OpenPulseActivity");
        if (event != null) {
            // Dispatches on the item's meta type; any other type is ignored.
            switch (event.getModel().getMeta().getType()) {
                case "pulse_result_message":
                    showProgressDialog();
                    // The data token from the item's action selects the results to fetch; the
                    // response opens PulseResultsActivity titled with the item's header text.
                    OnePulseApi.requestPulseResults(TAG, event.getModel().getAction().getDataToken(),
                            new Response.Listener<List<PulseResult>>() {
                                @Override
                                public void onResponse(List<PulseResult> pulseResults) {
                                    dismissProgressDialog();
                                    startActivity(PulseResultsActivity.createIntent(activity, event.getModel().getHeader().getText(), (ArrayList<PulseResult>) pulseResults, true));
                                }
                            }, getDefaultErrorListener());
                    break;
                case "invite_received_message":
                    showProgressDialog();
                    // Accepts the invite named by the item's data token and shows the server's
                    // message when it is not empty.
                    OnePulseApi.acceptFriend(TAG, event.getModel().getAction().getDataToken(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Utils.logd(TAG, response.toString());
                                    String message = response.optString("message");
                                    if (!TextUtils.isEmpty(message))
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    dismissProgressDialog();
                                }
                            }, getDefaultErrorListener());
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SendFeedbackEvent event) {
        // A null flag leaves the footer visibility unchanged.
        if (event.getShowButton() != null) {
            if (event.getShowButton())
                footerButton.setVisibility(View.VISIBLE);
            else
                footerButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateFeed pos) {
        // Only position 1 triggers a reload, which restarts from page 1; other positions are
        // ignored.
        if (pos.position == 1)
            getActivityFeed(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnResponseErrorEvent errorEvent) {
        // Clearing both guards lets the next getActivityFeed call and the next scroll load go
        // ahead after a failure.
        isInProcess = false;
        feedRequest = null;

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        dismissProgressBar(progressBar);
        dismissProgressDialog();
    }

    //endregion
}
