/*
 * Lists the friends the current user has invited, in a vertical RecyclerView whose adapter is
 * built from the current user. The list is requested once in onCreate. When the reply arrives, the
 * progress bar is hidden and a non-empty parsed list replaces the adapter's friends; an empty or
 * null list leaves the adapter as it was. Errors go to the inherited default error listener.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.InviteFriendsRecyclerAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity {

    protected static String TAG = "InviteFriendsActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, InviteFriendsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // Requires the application to hold a current user, because its fields are read at once and
        // the user is handed to the adapter.
        User user = ((OnePulseApp) getApplication()).getCurrentUser();
        Utils.getFormattedCashValue(this, user.getRewardedFromInvites());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitleForActionBar(getString(R.string.invite_friends));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must exist before getInvitedFriends runs, because the response handler casts
        // it and updates it.
        recyclerView.setAdapter(new InviteFriendsRecyclerAdapter(this, user));
        recyclerView
                .addItemDecoration(new SimpleDividerItemDecoration(this, R.color.create_input_inactive, true, false));

        getInvitedFriends();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getInvitedFriends() {
        OnePulseApi.getInvitedFriends(TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                progressBar.setVisibility(View.INVISIBLE);

                ArrayList<Friend> friends = new Friend().parseList(response);
                // An empty or failed parse keeps whatever the adapter already shows.
                if (friends != null && !friends.isEmpty()) {
                    InviteFriendsRecyclerAdapter adapter = (InviteFriendsRecyclerAdapter) recyclerView.getAdapter();
                    adapter.setFriends(friends);
                }
            }
        }, getDefaultErrorListener());
    }

    /**
     * Looked up in onCreate with findViewById rather than bound by annotation.
     */
    RecyclerView recyclerView;

    ProgressBar progressBar;
}
