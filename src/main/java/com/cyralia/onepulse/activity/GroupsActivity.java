/*
 * Shows the current user's groups as a grid and lets the user open one group's detail. On creation
 * it uses, in this order, a fragment the system restored, the groups cached in TempStorage, or a
 * fresh network fetch; each path hides the progress bar once it settles. Tapping a grid item
 * arrives as an OpenListItemEvent, which stacks a detail fragment over the grid, and back
 * navigation pops it off again. The cached groups are cleared when the activity is destroyed, so
 * the cache lasts only as long as this screen.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.fragment.GroupDetailFragment;
import com.cyralia.onepulse.fragment.GroupsGridFragment;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GroupsActivity extends BaseActivity implements ScanCodeListener {

    /**
     * Kept so that update events can be forwarded to the grid. It stays null when the restored top
     * fragment is a detail view, and update events are then dropped.
     */
    private GroupsGridFragment gridFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, GroupsActivity.class);
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        ButterKnife.bind(this);
        TAG = AccountActivity.class.getSimpleName();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitleForActionBar(getString(R.string.groups));

        setProgressBarColorForPreLollipop(progressBar, R.color.progress_bar);
        // Shown by default; each branch below, or the network reply, hides it again.
        progressBar.setVisibility(View.VISIBLE);

        GroupsData data = TempStorage.getGroupsData();
        // Look for a restored fragment only on recreation. The fragment manager re-adds it by
        // itself, so adding a new grid here as well would stack a duplicate.
        Fragment restored = savedInstanceState != null
                ? getFragmentManager().findFragmentById(R.id.fragmentContainer) : null;
        if (restored != null) {
            progressBar.setVisibility(View.GONE);
            if (restored instanceof GroupsGridFragment) {
                gridFragment = (GroupsGridFragment) restored;
            }
        } else if (data != null) {
            showGroups(data);
        } else {
            getGroups();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startScanningCode() {

    }

    @Override
    public void useBarcode(String code) {

    }

    @Override
    public void useInviteCode(EditText inviteView) {

    }

    /**
     * Adds rather than replaces, so the grid stays underneath a detail fragment. The step is
     * recorded on the back stack so that popBackStack can remove it.
     */
    private void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showGroups(GroupsData groupsData) {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // A null GroupsData yields an empty grid instead of failing.
        if (groupsData == null) {
            gridFragment = GroupsGridFragment.newInstance(new ArrayList<Group>());
        } else {
            gridFragment = GroupsGridFragment.newInstance(groupsData.getMyGroups());
        }
        setFragment(gridFragment);
    }

    private void getGroups() {
        OnePulseApi.getGroups(TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Utils.logd(TAG, response.toString());
                // Caches the parsed groups so a later recreation of this activity can show them
                // without another request.
                TempStorage.setGroupsData(new GroupsData().parse(response));

                showGroups(new GroupsData().parse(response));
            }
        }, getDefaultErrorListener());
    }

    @Override
    protected void onErrorReceived() {
        super.onErrorReceived();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenListItemEvent event) {
        // Assumes the event carries a Group; any other model fails the cast.
        Group group = (Group) event.getModel();

        setTitleForActionBar(group.getName());
        setFragment(GroupDetailFragment.newInstance(group, true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupsDataEvent event) {
        if (event.getData() != null) {
            if (gridFragment != null) {
                gridFragment.onEvent(event);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment lastFragment = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // With the grid, or nothing, on top there is nothing to pop, so the activity closes. From
        // a detail view it pops back to the grid and restores the Groups title that the item event
        // had replaced with the group name.
        if (lastFragment == null || lastFragment instanceof GroupsGridFragment) {
            finish();
        } else {
            setTitleForActionBar(getString(R.string.groups));
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cache so that a new GroupsActivity fetches fresh data.
        TempStorage.setGroupsData(null);
    }

}
