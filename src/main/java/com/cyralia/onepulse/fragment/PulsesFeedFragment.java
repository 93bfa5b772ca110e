/*
 * Shows the user's paged feed of pulses in a swipe-to-refresh list, and turns a tap, a swipe or a
 * deep link into network calls and screen changes. Feed pages arrive through feedResponseListener
 * and are parsed off the main thread by ProcessPulsesTask. Page 1 replaces the adapter and later
 * pages are appended; on page 1, pushed pulse tokens are then fetched one by one and their pulses
 * put at the top. Starting a pulse runs enrol, preloads its main images in sequence through
 * loadImage and figuringOutBehaviour, and only then opens the answering screen. The flags
 * isInProcess, shouldReloadFeed and blockPulseClick are shared by these paths and gate repeat
 * loads and taps, while EventBus subscriptions and the delayed terms check live only between
 * onStart and onStop.
 */
package com.cyralia.onepulse.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.activity.DialogGDPRActivity;
import com.cyralia.onepulse.activity.DialogQueuedCompletedActivity;
import com.cyralia.onepulse.activity.DialogQueuedWarningActivity;
import com.cyralia.onepulse.activity.PulseEnrolActivity;
import com.cyralia.onepulse.activity.PulseEnrolQueuedActivity;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.CodeInputNewStatus;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.PulseDeepLinkEvent;
import com.cyralia.onepulse.events.PulseFeedItemStartEvent;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.listeners.EndlessRecyclerOnScrollListener;
import com.cyralia.onepulse.listeners.PulseClickListener;
import com.cyralia.onepulse.model.Pagination;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PushPulsesManager;
import com.cyralia.onepulse.network.NetworkError;
import com.cyralia.onepulse.utils.AnalyticManager;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.LLManagerWithoutAnimation;
import com.cyralia.onepulse.utils.TimeMeasure;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} subclass.
 * Use the {@link PulsesFeedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PulsesFeedFragment extends BaseFragment {

    /**
     * Delay in milliseconds before the code input row is hidden once the list rests at its top;
     * used by initiateUnlockItemHide.
     */
    private static final int CODE_INPUT_HIDE_DELAY_TIME = 5000;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.emptyView)
    View emptyView;

    /**
     * Base for the swipe-refresh spinner offset: setUpSwipeRefresh places the spinner at this
     * height plus 5dp.
     */
    @BindDimen(R.dimen.progress_bar_height)
    int progress_bar_height;
    @BindView(R.id.rv)
    RecyclerView recyclerView;
    @BindView(R.id.srPulseFeed)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Kept as a field so the scroll listeners can read first visible positions from it.
     */
    private LLManagerWithoutAnimation llm;
    private PulsesFeedAdapter adapter;
    /**
     * Collects pushed pulse tokens for page 1 loads; getPulses(1) replaces it with a fresh
     * instance each time.
     */
    private PushPulsesManager pushPulsesManager = new PushPulsesManager();
    /**
     * Non-null while a feed page request is outstanding, so onLoadMore does not ask for another
     * page; feedResponseListener sets it back to null.
     */
    private Request feedRequest;
    /**
     * Guard for getPulses. It stays true from the request's start until ProcessPulsesTask
     * finishes, the task is cancelled in onPause, or an OnResponseErrorEvent arrives.
     */
    private boolean isInProcess;
    /**
     * Page number of the last feed page that arrived; the next scroll load asks for this plus one.
     */
    private int lastFeedPage;
    private ProcessPulsesTask processPulsesTask;
    /**
     * When true, onResume rebuilds the feed from page 1 and pulse taps are ignored. Set after a
     * pulse screen opens or a parse task is cancelled; cleared by a feed response or the default
     * error listener.
     */
    private boolean shouldReloadFeed = false;
    /**
     * Blocks taps while an enrol is in flight and for 2000 ms after the pulse screen opens.
     */
    private boolean blockPulseClick = false;
    /**
     * Becomes false once the current page equals the last page, or when a response has no
     * pagination.
     */
    private boolean canLoadMore = true;
    /**
     * Posts the delayed terms check scheduled in onStart; onStop removes it.
     */
    private Handler handler = new Handler();
    /**
     * Kept so onStop can remove the pending check if it has not run yet.
     */
    private Runnable termsCheck;

    public PulsesFeedFragment() {
        // TAG is the log tag and also the first argument passed to every API call in this class.
        TAG = this.getClass().getSimpleName();
    }

    /**
     * Used for feed and enrol failures. Clearing both flags lets taps through again and stops
     * onResume from forcing a reload.
     */
    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ((BaseActivity) getActivity()).errorDefaultActions(error);
            shouldReloadFeed = false;
            blockPulseClick = false;
        }
    };

    /**
     * Asks the server whether updated terms must be shown, but only while the local shown-flag is
     * unset; the answer goes to callbackGetUserTerms.
     */
    public void hasUserAcceptedUpdatedTerms() {
        if (!PreferencesHelper.gdprShownFlag()) {
            OnePulseApp app =
                    (OnePulseApp) getActivity().getApplication();
            app.onePulseApiClient().getUserTerms(TAG, callbackGetUserTerms);
        }

    }


    /**
     * Handles the server reply for a deep-linked pulse code. OkHttp calls these methods off the
     * main thread, so every UI change is posted through activity.runOnUiThread.
     */
    Callback callbackPulseLink = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            final String errorMsg = e.getMessage();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showErrorDialog(errorMsg);
                }
            });
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            NetworkError networkError;
            try {
                // The body is read once as a string because both the success path and the error
                // handler need it.
                String resString = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(resString);
                    // On success the pulse is enrolled, then goes through the same image
                    // preloading as a tapped pulse, with the list view passed as the view
                    // argument.
                    PulseFeedItem pulseFeedItem = new PulseFeedItem().parse(jsonObject.optJSONObject("pulse"));

                    OnePulseApi.enrolPulse(TAG, pulseFeedItem.getDataToken(), new Response.Listener<PulseEnrol>() {
                        @Override
                        public void onResponse(PulseEnrol pulseEnrol) {
                            downloadAllImages(recyclerView, pulseEnrol, pulseFeedItem, pulseFeedItem.getTitle());
                        }
                    }, getDefaultErrorListener());
                } else {
                    // A non-success status is turned into a NetworkError whose title, message and
                    // call to action fill the error dialog.
                    networkError = ((BaseActivity) getActivity()).app().onePulseApiClient().apiResponseErrorHandling(resString, FacebookSdk.getApplicationContext());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ((BaseActivity) getActivity()).showErrorDialog(networkError.getErrorTitle(),
                                    networkError.getErrorMessage(), networkError.getErrorCta(), true);
                            progressBar.setVisibility(View.INVISIBLE);

                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure while parsing or enrolling, JSON errors included, is sent to
                // Crashlytics and the API client's hook, then shown to the user with the progress
                // UI dismissed.
                final String errorMessage = e.getMessage();
                final String errorMsg = String.format("PulseLink response error:%s", e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMsg));
                ((OnePulseApp)getActivity().getApplication()).onePulseApiClient().hook(errorMsg);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showErrorDialog(errorMessage);
                        progressBar.setVisibility(View.INVISIBLE);

                    }
                });
            }

        }
    };

    /**
     * Runs for each feed page. It clears feedRequest and shouldReloadFeed first, so scroll loading
     * and taps resume even when the body is null.
     */
    private Response.Listener<JSONObject> feedResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Utils.logd(TAG, jsonObject != null ? jsonObject.toString() : "null");
            feedRequest = null;
            shouldReloadFeed = false;
            if (jsonObject != null) {
                Pagination pagination = new Pagination().parse(jsonObject.optJSONObject("pagination"));
                // Example: current page 2 of last page 5 gives true; 5 of 5 gives false; a
                // response without pagination gives false.
                canLoadMore = pagination != null &&
                        (pagination.getCurrentPage() < pagination.getLastPage());
                if (pagination != null) lastFeedPage = pagination.getCurrentPage();

                // Without pagination the page is passed as 2, so the items are appended to an
                // existing adapter instead of replacing it; a new adapter is still built if none
                // exists.
                processResponse(jsonObject, pagination != null ? pagination.getCurrentPage() : 2);
            }
            // The refresh spinner is stopped 4400 ms after every response, including a null one.
            // The wait is a sleep on a pooled thread, and onPostExecute runs on the main thread
            // and checks the view is still bound.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Thread.sleep(4400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                protected void onPostExecute(Void v) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PulsesFeedFragment.
     */
    public static PulsesFeedFragment newInstance() {
        return new PulsesFeedFragment();
    }

    /**
     * Each onStart registers with EventBus and queues the terms check one second later. onStop
     * undoes both, so the two methods must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Reset so a tap block left over from an earlier visit does not carry into this one.
        blockPulseClick = false;
        //Schedule the GDPR check
        handler.postDelayed(termsCheck = new Runnable() {
            @Override
            public void run() {
                hasUserAcceptedUpdatedTerms();
            }
        }, 1000);
    }

    /**
     * Reply to the terms query, on an OkHttp thread. A missing "display" key throws JSONException,
     * which is caught; the flag then stays unset and the query repeats on the next onStart.
     */
    Callback callbackGetUserTerms = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            try {

                String resString = response.body().string();
                if (response.isSuccessful()) {

                    JSONObject jsonObject = new JSONObject(resString);

                    boolean shouldDisplayTerms = jsonObject.getBoolean("display");

                    OnePulseApp onePulseApp =
                            (OnePulseApp) getActivity().getApplication();
                    // When display is true, the dialog is launched on the UI thread and acceptance
                    // is sent to the server at once, without waiting for the dialog result.
                    // Request code 100 is also used by the other dialogs started here.
                    if (shouldDisplayTerms) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent secondActivity = new Intent(activity, DialogGDPRActivity.class);
                                startActivityForResult(secondActivity, 100);
                            }
                        });

                        onePulseApp.onePulseApiClient().putUserTerms(TAG, callbackPutUserTerms);
                    } else {
                        // With no terms to show, the check is marked done locally.
                        PreferencesHelper.setGDPRShownFlag();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The shown-flag is set only after the server accepts the PUT. On failure it stays unset and
     * the check runs again on a later onStart.
     */
    Callback callbackPutUserTerms = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            String resString = response.body().string();
            Utils.logd(TAG, resString);
            if (response.isSuccessful()) {
                PreferencesHelper.setGDPRShownFlag();
            }
        }
    };


    /**
     * Removes the swiped row at once, then asks the server to delete it. Adapter positions are one
     * ahead of the item list: a swipe at adapter position 3 removes list index 2, while
     * notifyItemRemoved still gets 3.
     */
    private void deletePulseByPos(int position){
        int pulsePosition = position - 1;
        List<PulseFeedItem> pulseFeedItems = adapter.getAllItems();
        // The item is read before removal so its title, id and client id are still at hand for
        // analytics after the server replies.
        final PulseFeedItem pulseFeedItem = pulseFeedItems.get(pulsePosition);
        final String pulseTitle = pulseFeedItem.getTitle();
        PulseFeedItem removedItem = adapter.removeItem(pulsePosition);
        final String dataToken = removedItem.getDataToken();
        adapter.notifyItemRemoved(position);
        showProgressDialog();
        OnePulseApi.deletePulse(TAG, dataToken , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dismissProgressDialog();
                // Success is decided by the status_code field in the body. Any other value counts
                // as a failure, even when the HTTP call itself succeeded.
                if(jsonObject.optInt("status_code")==200){
                    Toast.makeText(activity, R.string.success_deleting, Toast.LENGTH_LONG).show();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("pulse_title", pulseTitle);
                    hashMap.put("pulse_id", pulseFeedItem.getPulseId());
                    // The client id is left out of the analytics when it is the literal string
                    // "null".
                    if (!pulseFeedItem.getClientId().equals("null")){
                        hashMap.put("client_id", pulseFeedItem.getClientId());
                    }
                    AnalyticManager.logEvent("USER_PULSE_DELETE", hashMap);
                }else {
                    Toast.makeText(activity, R.string.error_during_deleting, Toast.LENGTH_LONG).show();
                    // The row was already removed locally, so on failure page 1 is reloaded to
                    // bring the list back in line with the server.
                    getPulses(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    ((BaseActivity) getActivity()).errorDefaultActions(error);
                    Toast.makeText(activity, R.string.error_during_deleting, Toast.LENGTH_LONG).show();
                    getPulses(1);
            }
        });


    }

    @Override
    public void onStop() {
        // Mirrors onStart: unregisters from EventBus and drops the terms check if it is still
        // pending.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(termsCheck);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pulses_feed, container, false);
        // Views and the dimension must be bound before the swipe refresh and recycler setup below
        // use them.
        unbinder = ButterKnife.bind(this, view);

        setProgressBarColorForPreLollipop(progressBar, R.color.purple);

        setUpSwipeRefresh();
        setupRecyclerView();
        // First load of the feed; getPulses ignores it if a load is already running.
        getPulses(1);
        testView = inflater.inflate(R.layout.delete_layout,null,false);
        AnalyticManager.segmentIdentify();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView and on every return, for example after the pulse screen closes
        // with shouldReloadFeed set.
        reloadIfNeeded();
    }

    /**
     * Rebuilds from page 1 when this fragment asked for it or the stored preference does. The
     * preference is cleared first so it triggers only once, and an empty adapter replaces the old
     * one so stale rows disappear before the new page arrives.
     */
    private void reloadIfNeeded() {
        if (shouldReloadFeed || PreferencesHelper.isNeedToUpdatePulseFeed()) {
            PreferencesHelper.setNeedToUpdatePulseFeed(false);
            showAppBar(false);
            swipeRefreshLayout.setEnabled(true);
            adapter = null;
            setupAdapter(new ArrayList<PulseFeedItem>());
            getPulses(1);
        }
    }

    /**
     * A pull to refresh always reloads page 1.
     */
    private void setUpSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.purple);
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                progress_bar_height + (int) Utils.dp2px(getResources(), 5));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Utils.logd(TAG, "SwipeRefreshLayout.onRefresh");
                getPulses(1);
            }
        });

    }

    /**
     * The old adapter is waited on through awaitIfNeeded before it is dropped. The recyclerView
     * check covers calls made after the views were unbound.
     */
    private void setupAdapter(List<PulseFeedItem> pulseFeedItems) {
        if (adapter != null) {
            adapter.awaitIfNeeded();
        }
        adapter = new PulsesFeedAdapter(activity, pulseFeedItems, pulseClickListener, recyclerView);
        adapter.setWithCodeReader(false);
        adapter.setSwipeRefreshLayout(swipeRefreshLayout);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Sets up the list: a linear manager, the endless scroll loader, a listener that hides the
     * code input row or schedules its hiding and shows the app bar at the top, and the
     * swipe-to-delete helper.
     */
    private void setupRecyclerView() {
        llm = new LLManagerWithoutAnimation(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page) {
                // Page 1 comes only from getPulses(1) calls elsewhere. Later pages load only while
                // no feed request is outstanding; feedRequest is cleared in the response listener.
                // The page asked for follows the last one that arrived, not the listener's count.
                if (current_page > 1 && feedRequest == null) {
                    if (canLoadMore) getPulses(lastFeedPage + 1);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Position 2 at the top means the user has scrolled past the code input row, so it
                // is hidden at once. Position 0 means the list is at its top, so a delayed hide
                // starts.
                final int firstVisiblePosition = llm.findFirstVisibleItemPosition();
                if (firstVisiblePosition == 2) {
                    if (adapter.isUnlockItemVisible()) {
                        Utils.logd(TAG, "hiding code input item");
                        adapter.cancelHandler();
                        adapter.hideCodeInput();
                    }
                } else if (firstVisiblePosition == 0) {
                    if (adapter.isUnlockItemVisible()) {
                        initiateUnlockItemHide();
                    }
                }
                // The app bar comes back only when the first row is fully visible.
                int completelyVisible = llm.findFirstCompletelyVisibleItemPosition();
                if (completelyVisible == 0) {
                    showAppBar(true);
                }
            }
        });
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * While the code input is in use, adapter.cancelHandler() is called. Otherwise a delayed hide
     * starts, but only with the list at its top and the unlock row showing. Unlike the other
     * subscribers, this one has no thread mode set, so EventBus runs it on the posting thread.
     */
    @Subscribe
    public void onEvent(CodeInputNewStatus status) {
        if (status.isInUse()) {
            if (adapter != null) adapter.cancelHandler();
        } else if ((status.isShowed() || !status.isInUse()) && llm.findFirstVisibleItemPosition() == 0
                && adapter.isUnlockItemVisible()) {
            initiateUnlockItemHide();
        }
    }

    /**
     * Calls adapter.cancelHandler() before posting a hide that runs CODE_INPUT_HIDE_DELAY_TIME ms
     * later on the handler the adapter returns for the main looper.
     */
    private void initiateUnlockItemHide() {
        adapter.cancelHandler();
        adapter.getMainHandler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCodeInputItem();
            }
        }, CODE_INPUT_HIDE_DELAY_TIME);
    }

    /**
     * Splits image URLs into those that must load before the pulse opens and those preloaded in
     * the background. The must-load group is the feed item's image when it has one. Otherwise it
     * comes from the first question with any URLs, with pre-qualifying questions checked before
     * the rest. All other questions' URLs go to the background group.
     */
    private void downloadAllImages(View delLayout, PulseEnrol pulseEnrol, PulseFeedItem pulseFeedItem, String title) {
        ArrayList<String> pulseImageUrlList = new ArrayList<>();
        ArrayList<String> otherImageUrlList = new ArrayList<>();
        List<PulseQuestion> pfrList = pulseEnrol.getPreQualifyingQuestions();
        List<PulseQuestion> questionList = pulseEnrol.getQuestions();

        if(pulseFeedItem.getImage() != null){
            String pulseImageUrl;
            pulseImageUrl = pulseFeedItem.getImage();
            pulseImageUrlList.add(pulseImageUrl);
        }

        // Example: with no feed image, a first pre-qualifying question without images yields an
        // empty list. A second question with two answer images then becomes the must-load list,
        // and every later question feeds the background list.
        for(PulseQuestion pq : pfrList){
            if(pulseImageUrlList.isEmpty()){
                pulseImageUrlList = findUrls(pq);
            }else{
                otherImageUrlList.addAll(findUrls(pq));
            }
        }
        for(PulseQuestion pq : questionList){
            if(pulseImageUrlList.isEmpty()){
                pulseImageUrlList = findUrls(pq);
            }else{
                otherImageUrlList.addAll(findUrls(pq));
            }
        }
        // With must-load images, imagesCount counts them down through loadImage. With none, the
        // pulse screen opens at once.
        if(!pulseImageUrlList.isEmpty()){
            imagesCount = pulseImageUrlList.size();
            Utils.logd(TAG, "imagesCount "+imagesCount);
            loadImage(delLayout,pulseEnrol, pulseFeedItem, title, pulseImageUrlList);
        }else {
            continuePulseAnswering(delLayout,pulseEnrol,pulseFeedItem, title);
        }
        // Background preloading starts after the sequential chain is kicked off and is never
        // awaited.
        ImageUtils.preloadImages(getActivity().getApplicationContext(), otherImageUrlList);
        TimeMeasure.end("downloadAllImages");
        TimeMeasure.start("loadImage");
    }


    /**
     * Collects each question's image URL when it is not empty, plus every answer image requested
     * at the question image diameter, in question order. A null or empty list gives an empty
     * result.
     */
    private ArrayList<String> findUrls(List<PulseQuestion> pulseQuestionList){
        ArrayList<String> imagesUrl = new ArrayList<>();
        int imageSize = getResources().getDimensionPixelSize(R.dimen.image_question_diameter);
        if(pulseQuestionList != null && !pulseQuestionList.isEmpty()){
            for(PulseQuestion pulseQuestion : pulseQuestionList){

                String img = pulseQuestion.getImageUrl();
                if(!TextUtils.isEmpty(img)){
                    imagesUrl.add(img);
                }

                List<PulseAnswer> pulseAnswerList = pulseQuestion.getAnswers();
                for (PulseAnswer pulseAnswer : pulseAnswerList){
                    if(pulseAnswer.hasImage()){
                        imagesUrl.add(pulseAnswer.getImageUrl(imageSize));
                    }
                }
            }
        }
        return imagesUrl;
    }

    /**
     * Same collection for one question, with answer images sized by image_question_diameter in
     * pixels; a null question gives an empty list.
     */
    private ArrayList<String> findUrls(PulseQuestion pulseQuestion){
        ArrayList<String> imagesUrl = new ArrayList<>();
        int imageSize = getResources().getDimensionPixelSize(R.dimen.image_question_diameter);
        if(pulseQuestion != null ){

            String img = pulseQuestion.getImageUrl();
            if(!TextUtils.isEmpty(img)){
                imagesUrl.add(img);
            }

            List<PulseAnswer> pulseAnswerList = pulseQuestion.getAnswers();
            for (PulseAnswer pulseAnswer : pulseAnswerList){
                if(pulseAnswer.hasImage()){
                    imagesUrl.add(pulseAnswer.getImageUrl(imageSize));
                }
            }
        }
        return imagesUrl;
    }

    /**
     * Countdown of must-load images, which also serves as the 1-based index of the next image to
     * load. After the pulse screen opens it is set to -100, so any later loadImage call returns at
     * once.
     */
    int imagesCount;

    /**
     * Loads the image at index imagesCount - 1, so images load from last to first. Success,
     * failure and an index out of range all move on through figuringOutBehaviour.
     */
    private void loadImage(View delLayout, PulseEnrol pulseEnrol, PulseFeedItem pulseFeedItem,
                           String title, ArrayList<String> pulseImageUrlList){

        try {
            Utils.logd(TAG, "loading image #" + imagesCount);
            if (imagesCount < 0) return;
            ImageUtils.preloadImage(getActivity(), pulseImageUrlList.get(imagesCount-1), new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {
                    figuringOutBehaviour(delLayout,pulseEnrol,pulseFeedItem, title, pulseImageUrlList);
                }

                @Override
                public void onFail() {
                    figuringOutBehaviour(delLayout,pulseEnrol,pulseFeedItem, title, pulseImageUrlList);
                }
            });
        } catch (IndexOutOfBoundsException e) {
            figuringOutBehaviour(delLayout,pulseEnrol,pulseFeedItem, title, pulseImageUrlList);
        }
    }

    /**
     * Chooses between the next image and the pulse screen. With three images, counts 3, 2 and 1
     * load indexes 2, 1 and 0; after the third callback 1 - 1 == 0 and continuePulseAnswering
     * runs.
     */
    private void figuringOutBehaviour(View delLayout,PulseEnrol pulseEnrol,PulseFeedItem pulseFeedItem, String title,
                                      ArrayList<String> pulseImageUrlList) {
        TimeMeasure.end("loadImage");
        if (imagesCount - 1 == 0) {
            continuePulseAnswering(delLayout,pulseEnrol,pulseFeedItem, title);
        } else
        {
            imagesCount--;
            loadImage(delLayout,pulseEnrol, pulseFeedItem, title , pulseImageUrlList);
        }
    }

    /**
     * Opens the queued-pulse screen when the enrol's queue status is "queued", otherwise the
     * answering screen, with pre-qualifying questions shown only if there are any. Afterwards
     * shouldReloadFeed forces a fresh feed on return and blocks taps until then.
     */
    private void continuePulseAnswering(View delLayout, PulseEnrol pulseEnrol, PulseFeedItem pulseFeedItem, String title) {
        try {
            TimeMeasure.start("continuePulseAnswering");
            blockPulseClick = true;
            boolean hasPreQuestions;
            pulseEnrol.setPulseFeedItem(pulseFeedItem);
            pulseEnrol.setPulseTitle(title);
            if (pulseEnrol.getQueueStatus().equals("queued")) {
                PulseEnrolQueuedActivity.PulseQueuedIntentBuilder queuedIntentBuilder = new PulseEnrolQueuedActivity.PulseQueuedIntentBuilder();
                pulseEnrol.setQueueStatus("queued");
                queuedIntentBuilder.setEnrol(pulseEnrol);
                Intent intent = queuedIntentBuilder.build(activity);
                TimeMeasure.end("continuePulseAnswering");
                TimeMeasure.start("startActivity");
                activity.startActivity(intent);
            } else {
                PulseEnrolActivity.PulseIntentBuilder builder = new PulseEnrolActivity.PulseIntentBuilder();
                hasPreQuestions = !pulseEnrol.getPreQualifyingQuestions().isEmpty();
                builder.setEnrol(pulseEnrol)
                        .setShowPrequalifying(hasPreQuestions);
                Intent intent = builder.build(activity);
                TimeMeasure.end("continuePulseAnswering");
                TimeMeasure.start("startActivity");
                activity.startActivity(intent);
            }
            shouldReloadFeed = true;
            imagesCount=-100;
        }catch(Exception e){
            // On any exception the progress dialog is dismissed and shouldReloadFeed and
            // imagesCount keep their earlier values.
            Log.d(TAG,"continuePulseAnswering Exception");
            dismissProgressDialog();
        }
        // The tap block is lifted 2000 ms later whether or not a screen opened, but taps stay
        // ignored while shouldReloadFeed is true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blockPulseClick = false;
            }
        }, 2000);
    }

    /**
     * The recyclerView check makes this delayed call do nothing once the views are unbound.
     */
    private void hideCodeInputItem() {
        if (recyclerView != null) {
            adapter.hideCodeInput();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancellation is requested only while the parse task is running; the feed reloads on resume.
        if (processPulsesTask != null && processPulsesTask.getStatus() == AsyncTask.Status.RUNNING) {
            processPulsesTask.cancel(true);
            processPulsesTask = null;
            isInProcess = false;
            shouldReloadFeed = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife releases the bindings here and the bound view fields become null, which is
        // why several callbacks check views for null.
        unbinder.unbind();
    }

    private void getPulses(final int page) {
        // Only one feed load at a time. The flag is cleared when ProcessPulsesTask finishes or is
        // cancelled on pause, or when an OnResponseErrorEvent arrives.
        if (isInProcess) return;
        isInProcess = true;

        // The spinner shows for every load, including pages requested by scrolling.
        if (!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);
        Utils.logd(TAG, "getting pulses. Page: " + page);
        // The default error listener clears the tap and reload flags but not isInProcess.
        feedRequest = OnePulseApi.getPulsesFeed(TAG, page, feedResponseListener, getDefaultErrorListener());
        // Each reload of page 1 starts with a new PushPulsesManager, so token state from the
        // previous load does not carry over.
        if (page == 1) pushPulsesManager = new PushPulsesManager();
    }

    @Override
    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }

    /**
     * Each response gets a new parse task; the field keeps the latest one so onPause can cancel
     * it.
     */
    private void processResponse(JSONObject jsonObject, int page) {
        processPulsesTask = null;
        processPulsesTask = new ProcessPulsesTask(page);
        processPulsesTask.execute(jsonObject);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateFeed updateFeed) {
        // Only an update for position 0 reloads page 1; updates for other positions are ignored
        // here.
        if (updateFeed.position == 0) getPulses(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PulseDeepLinkEvent event) {
        // Events with an empty pulse code are ignored.
        if(!TextUtils.isEmpty(event.pulseCode)){
            loadPulseFromDeepLink(event.pulseCode);
        }
    }

    /**
     * Starts a pulse from an event with the same enrol and image preloading as a tap, but without
     * the tap guards or the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PulseFeedItemStartEvent event) {
        if(event.pulseFeedItem != null){

            final PulseFeedItem feedItem = event.pulseFeedItem;
            OnePulseApi.enrolPulse(TAG, feedItem.getDataToken(), new Response.Listener<PulseEnrol>() {
                @Override
                public void onResponse(PulseEnrol pulseEnrol) {
                    downloadAllImages(recyclerView,pulseEnrol, event.pulseFeedItem, event.pulseFeedItem.getTitle());
                }
            }, getDefaultErrorListener());
        }
    }

    private void loadPulseFromDeepLink(String pulseCode){
        if(getUser() != null){
            showProgressDialog();
            Log.d(TAG,pulseCode);
            OnePulseApp onePulseApp = (OnePulseApp) getActivity().getApplication();
            onePulseApp.onePulseApiClient().pulseLink(TAG, pulseCode, callbackPulseLink);
        }
    }


    /**
     * Resets the load guard after a failed request so the next getPulses is accepted, and builds
     * an adapter if needed before the empty view reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnResponseErrorEvent event) {
        isInProcess = false;
        dismissProgressBar(progressBar);
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        if (adapter == null) setupAdapter(new ArrayList<PulseFeedItem>());
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fetches pushed pulses one token at a time. Every reply, success or failure, calls
     * removeTokenForRequestedPulse for its token. It then requests the next token or, when none
     * are left, puts the collected pulses at the top of the list.
     */
    private void requestPulseByToken(final String dataToken) {
        OnePulseApi.getPulse(TAG, dataToken, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PulseFeedItem pulseFeedItem = new PulseFeedItem().parse(jsonObject.optJSONObject("pulse"));
                    pushPulsesManager.addPulseFeed(pulseFeedItem);
                } catch (Exception e) {
                    // A reply that cannot be parsed also has its token removed from the manager.
                    pushPulsesManager.removeToken(dataToken);
                }
                pushPulsesManager.removeTokenForRequestedPulse(dataToken);
                if (pushPulsesManager.needToSendRequest()) {
                    requestPulseByToken(pushPulsesManager.getNextTokenForRequest());
                } else {
                    adapter.addItemsToBegin(pushPulsesManager.getPulsesFromTokens());
                    showAppBar(false);
                    dismissProgressBar(progressBar);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pushPulsesManager.removeTokenForRequestedPulse(dataToken);
                // A 400 reply removes the token; other errors only go through
                // removeTokenForRequestedPulse.
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    pushPulsesManager.removeToken(dataToken);
                }

                if (pushPulsesManager.needToSendRequest()) {
                    requestPulseByToken(pushPulsesManager.getNextTokenForRequest());
                } else {
                    adapter.addItemsToBegin(pushPulsesManager.getPulsesFromTokens());
                    showAppBar(false);
                    dismissProgressBar(progressBar);
                }
            }
        });

    }

    /**
     * Parses a feed page on a background thread, and onPostExecute applies the result on the main
     * thread. The page number decides between replacing and appending.
     */
    private class ProcessPulsesTask extends AsyncTask<JSONObject, Void, List<PulseFeedItem>> {
        private int page;

        public ProcessPulsesTask(int page) {
            this.page = page;
        }

        @Override
        protected List<PulseFeedItem> doInBackground(JSONObject... jsonObject) {
            return new PulseFeedItem().parseList(jsonObject[0]);
        }

        @Override
        protected void onPostExecute(List<PulseFeedItem> pulseFeedItems) {
            super.onPostExecute(pulseFeedItems);
            if (!isCancelled()) {
                // Page 1, or a missing adapter, rebuilds the list from the parsed items; later
                // pages append only non-empty results.
                if (page == 1 || adapter == null) {
                    adapter = null;
                    setupAdapter(pulseFeedItems);
                } else {
                    if (pulseFeedItems != null && !pulseFeedItems.isEmpty()) {
                        adapter.addItems(pulseFeedItems);
                    }
                }

                // On page 1, pushed pulse tokens are matched against the loaded items. Any that
                // still need fetching are requested one at a time.
                if (page == 1 && pushPulsesManager.hasTokenToFeed()) {
                    pushPulsesManager.generateTokenCollToFeed(adapter.getAllItems());
                    if (pushPulsesManager.needToSendRequest()) {
                        requestPulseByToken(pushPulsesManager.getNextTokenForRequest());
                    } else {
                        showAppBar(false);
                        dismissProgressBar(progressBar);
                    }
                }
            }
            // The empty view is shown only when the adapter has no items, and only while the view
            // is still bound.
            if (emptyView != null) {
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            }
            // Clearing the guard here lets the next page or refresh through.
            isInProcess = false;
            // Logged for any page that parses to no items, not only the first.
            if (pulseFeedItems.size()==0){
                AnalyticManager.logEvent("USER_FEED_EMPTY", new HashMap<String, String>());
            }
        }
    }

    /**
     * Reused for each swipe frame; its colour filter is set again on every draw.
     */
    private Paint p = new Paint();
    View testView;
    /**
     * Swipe right only, and not on the spacer. onMove returns false, so rows cannot be dragged.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT){
        // A swipe deletes the pulse at once with no undo; deletePulseByPos handles the spacer
        // offset.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            //Remove swiped item from list and notify the RecyclerView
            int position = viewHolder.getAdapterPosition();
            deletePulseByPos(position);
        }

        // Draws a purple delete icon at the row's left while the row is swiped right. With h the
        // row height, icon_dest is a square of side h/3, starting h/3 below the row top and
        // shifted left by (left + h/3) / 1.5. With left 0 and h 300, it spans 33.3 to 133.3 across
        // and 100 to 200 down.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 3;
                float inclineX = (float) itemView.getLeft() + width;
                float iconIncline = inclineX/1.5f;

                if(dX > 0){
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete);
                    RectF icon_dest = new RectF(
                            (float) itemView.getLeft() + width - iconIncline,
                            (float) itemView.getTop() + width,
                            (float) itemView.getLeft() + 2*width - iconIncline,
                            (float) itemView.getBottom() - width);

                    // r resizes that square to a 48dp side, keeping its left edge and vertical
                    // centre. At density 3, 48dp is 144px, so r = (100 - 144) / 2 = -22 and r2
                    // spans 33.3 to 177.3 across and 78 to 222 down.
                    float r = (icon_dest.height() - Utils.pxFromDp(getActivity(), 48f)) / 2;
                    RectF r2 = new RectF(icon_dest.left, icon_dest.top + r, icon_dest.right-(2*r), icon_dest.bottom-r);
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.purple), PorterDuff.Mode.SRC_IN);
                    p.setColorFilter(colorFilter);
                    c.drawBitmap(icon,null,r2,p);
                }
            }
            // The default call still moves the row by dX after the icon is drawn.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only pulse rows are swiped; position 0 is the spacer above the first card.
            if (viewHolder.getAdapterPosition() == 0) return 0;
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            // Rows cannot be reordered by dragging.
            return false;
        }
    };

    /**
     * Taps are ignored while a reload is pending or taps are blocked. If a pulse is already
     * queued, a tap on that same pulse resumes it with no new enrol or image preloading, and a tap
     * on another one opens a warning dialog. Otherwise taps are blocked and enrolment starts.
     */
    private PulseClickListener pulseClickListener = new PulseClickListener() {
        @Override
        public void onPulseClick(View v, final PulseFeedItem pulseFeedItem, final String title) {
            if (shouldReloadFeed || blockPulseClick) return;

            final OnePulseApp app = (OnePulseApp) getActivity().getApplication();

            if (app.getQueuedPulse() != null) {
                // The queued pulse and the tapped one are matched by pulse id.
                if (app.getQueuedPulse().getPulseFeedItem().getPulseId().equals(pulseFeedItem.getPulseId())) {
                    continuePulseAnswering(v,app.getQueuedPulse(), pulseFeedItem, title);
                } else {

                    Intent queueWarning = new Intent(app.getApplicationContext(), DialogQueuedWarningActivity.class);
                    queueWarning.putExtra("ongoingPulse", app.getQueuedPulse());
                    queueWarning.putExtra("newPulse", pulseFeedItem);
                    startActivityForResult(queueWarning, 100);
                }
            } else {
                blockPulseClick = true;
                TimeMeasure.start("pulseRequest");
                TimeMeasure.start("all");
                enrolUserInPulse(v,pulseFeedItem, title);
            }
        }
    };

    /**
     * Shows the progress dialog and enrols, timing the path through downloadAllImages. On error,
     * taps are released. A 410 reply opens the completed dialog and reloads page 1; other errors
     * go to the activity's default handling.
     */
    public void enrolUserInPulse(final View delLayout, final PulseFeedItem pulseFeedItem, final String title){
        showProgressDialog();
        OnePulseApi.enrolPulse(TAG, pulseFeedItem.getDataToken(), new Response.Listener<PulseEnrol>() {
            @Override
            public void onResponse(PulseEnrol pulseEnrol) {
                TimeMeasure.start("downloadAllImages");
                downloadAllImages(delLayout, pulseEnrol, pulseFeedItem, title);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                blockPulseClick = false;

                boolean is410error = error.networkResponse != null && error.networkResponse.statusCode == 410;
                if (is410error) {
                    dismissProgressDialog();
                    OnePulseApp app = (OnePulseApp) getActivity().getApplication();
                    Intent queueCompleted = new Intent(app.getApplicationContext(),
                            DialogQueuedCompletedActivity.class);
                    startActivityForResult(queueCompleted, 100);
                    getPulses(1);
                    Log.d("networkResponse", "handle 410");
                } else {
                    ((BaseActivity) getActivity()).errorDefaultActions(error);
                }
            }
        });
    }



}
