/*
 * Shows a leaderboard, of a kind passed as an argument, ranked by earnings or by experience over a
 * chosen time window. init sets the defaults, earnings over the last 24 hours, and loads. The
 * filter popup sets filterType and a window key; getData then clears the list, shows progress and
 * calls the matching API with a cutoff date. The fragment is itself the success listener:
 * onResponse parses the response into a LeaderBoard, picks a title from type and filterType, and
 * fills the adapter. Error events arrive through EventBus while the fragment is started and hide
 * the progress bar.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.RatingAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.model.LeaderBoard;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LeaderBoardPulseFragment extends BaseFragment implements Response.Listener<JSONObject>, PopupMenu.OnMenuItemClickListener {

    /**
     * Argument key under which newInstance stores the board type.
     */
    public static final String TYPE = "TYPE";
    /**
     * Compared with R.string.friends and R.string.global in onResponse; the default of 0 matches
     * neither.
     */
    private int type;
    /**
     * Holds R.string.biggest_earners or R.string.most_xp and serves both as the getData switch key
     * and as the adapter mode.
     */
    private int filterType;
    /**
     * Built on the first click and reused for later ones.
     */
    private PopupMenu popupMenu;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.filterText)
    TextView filterText;

    public static LeaderBoardPulseFragment newInstance(int type) {
        LeaderBoardPulseFragment fragment = new LeaderBoardPulseFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = LeaderBoardPulseFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        type = getArguments().getInt(TYPE, 0);
        // The default ranking and label match the "FILTER_24_HOUR" load at the end of init.
        filterType = R.string.biggest_earners;
        filterText.setText(R.string.earning_last_day);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(llm);
        // The adapter starts with no items; getData and onResponse cast this adapter to
        // RatingAdapter, so it must be set before either runs.
        recyclerView.setAdapter(new RatingAdapter(null, getUser(), R.string.biggest_earners, false, getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                activity,
                R.color.create_input_inactive,
                true,
                false));
        // Starts the first load as soon as the views are ready.
        getData("FILTER_24_HOUR");
    }

    private void getData(String filter) {
        progressBar.setVisibility(View.VISIBLE);
        switch (filterType) {
            case R.string.biggest_earners:
                RatingAdapter adapter = (RatingAdapter) recyclerView.getAdapter();
                // Passing null items clears the list while the request runs, with filterType given
                // as both the mode and the title.
                adapter.setItems(null, filterType, filterType);
                // The cutoff is a formatted date, or null for all time.
                OnePulseApi.getLeaderBoardsEarnings(TAG, getDateBasedOnFilter(filter), this, getDefaultErrorListener());
                break;
            case R.string.most_xp:
                adapter = (RatingAdapter) recyclerView.getAdapter();
                adapter.setItems(null, filterType, filterType);
                OnePulseApi.getLeaderBoardsExperience(TAG, getDateBasedOnFilter(filter), this, getDefaultErrorListener());
                break;
            // Any other filterType sends no request.
            default:
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Utils.logd(TAG, response.toString());
        LeaderBoard groups = new LeaderBoard();
        groups.setType(type);
        // Stays 0 when type is neither friends nor global.
        int titleId = 0;

        // For example, type friends with filterType most_xp gives friends_xp as the title.
        if (type == R.string.friends) {
            if (filterType == R.string.biggest_earners) {
                titleId = R.string.friends_earnings;
            } else {
                titleId = R.string.friends_xp;
            }
        }

        if (type == R.string.global) {
            if (filterType == R.string.biggest_earners) {
                titleId = R.string.global_earnings;
            } else {
                titleId = R.string.global_xp;
            }
        }

        RatingAdapter adapter = (RatingAdapter) recyclerView.getAdapter();
        // Replaces the cleared list with the parsed entries under the chosen title.
        adapter.setItems(groups.parseList(response), filterType, titleId);

        progressBar.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.filterBtn)
    public void showFilterOptions(View view) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(activity, view);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.inflate(R.menu.filter_leaderboards_menu);
        }
        popupMenu.show();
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

    /**
     * No thread mode is given, so the default posting mode delivers the event on the thread that
     * posted it.
     */
    @Subscribe
    public void onEvent(OnResponseErrorEvent onResponseErrorEvent) {
        Utils.logd(TAG, "OnResponseErrorEvent");
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The label shows the chosen menu title before the new load starts.
        filterText.setText(item.getTitle());
        // Ids ending in _xp rank by experience and the others by earnings; each pair maps to the
        // same window key.
        switch (item.getItemId()) {
            case R.id.day:
                filterType = R.string.biggest_earners;
                getData("FILTER_24_HOUR");
                return true;

            case R.id.week:
                filterType = R.string.biggest_earners;
                getData("FILTER_7_DAYS");
                return true;

            case R.id.month:
                filterType = R.string.biggest_earners;
                getData("FILTER_30_DAYS");
                return true;

            case R.id.allTime:
                filterType = R.string.biggest_earners;
                getData("FILTER_ALL_TIME");
                return true;

            case R.id.day_xp:
                filterType = R.string.most_xp;
                getData("FILTER_24_HOUR");
                return true;

            case R.id.week_xp:
                filterType = R.string.most_xp;
                getData("FILTER_7_DAYS");
                return true;

            case R.id.month_xp:
                filterType = R.string.most_xp;
                getData("FILTER_30_DAYS");
                return true;

            case R.id.allTime_xp:
                filterType = R.string.most_xp;
                getData("FILTER_ALL_TIME");
                return true;

            default:
                break;
        }
        // Unknown ids are not consumed, so other handlers may process them.
        return false;
    }

    /**
     * @param filter the timeframe to load data for
     * @return A date built based on the time selected, or null for all time
     */
    private String getDateBasedOnFilter(String filter) {
        // Z formats the zone as an offset such as +0000. The format uses the US locale and the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // The cutoff is now minus the window; for 7 days, 7 × 24 × 60 × 60 × 1000 = 604,800,000
        // ms. The long literal matters: 30 days is 2,592,000,000 ms, which is more than the int
        // maximum of 2,147,483,647.
        long timeFilter = System.currentTimeMillis();
        switch (filter) {
            case "FILTER_24_HOUR":
                timeFilter -= 24L * 60 * 60 * 1000;
                return sdf.format(new Date(timeFilter));

            case "FILTER_7_DAYS":
                timeFilter -= 7L * 24 * 60 * 60 * 1000;
                return sdf.format(new Date(timeFilter));

            case "FILTER_30_DAYS":
                timeFilter -= 30L * 24 * 60 * 60 * 1000;
                return sdf.format(new Date(timeFilter));

            // "FILTER_ALL_TIME" reaches this branch and yields no cutoff.
            default:
                return null;
        }
    }

}
