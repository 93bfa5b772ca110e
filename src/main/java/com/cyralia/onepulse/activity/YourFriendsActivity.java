/*
 * Lists the user's invited friends in a vertical RecyclerView. The adapter is created empty,
 * holding the user's formatted invite-reward total, and is filled once getFriends returns. The
 * toolbar menu opens the add-friend screen, and an OpenListItemEvent opens the invite screen.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.YourFriendsRecyclerAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class YourFriendsActivity extends BaseActivity
{
    /**
     * Also passed to OnePulseApi.getFriends as the request tag.
     */
    protected static String TAG = "YourFriendsActivity";

    Toolbar toolbar;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    public static Intent createIntent( Context context)
    {
        return new Intent( context, YourFriendsActivity.class );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_your_friends);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        toolbar  = findViewById( R.id.toolbar );
        recyclerView = (RecyclerView) findViewById( R.id.recyclerView );
        progressBar = findViewById( R.id.progressBar );

        // The current user's invite rewards, formatted as a cash amount, are handed to the
        // adapter, so the current user must already be set when this screen opens.
        String friendAmount = Utils.getFormattedCashValue( this, ((OnePulseApp)getApplication()).getCurrentUser().getRewardedFromInvites() );

        // actionbar setup
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        setTitleForActionBar( getString( R.string.your_friends ) );

        recyclerView.setHasFixedSize( false );
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no friends, and getFriends fills it later through setFriends.
        recyclerView.setAdapter( new YourFriendsRecyclerAdapter( this, friendAmount ) );
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, R.color.create_input_inactive, true, false));

        getFriends();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.friends_menu, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id  = item.getItemId();
        // The Up arrow behaves like back. Either way the call falls through to the superclass, and
        // its result is what is returned.
        if( id == android.R.id.home )
        {
            onBackPressed();
        }
        else if( id == R.id.add )
        {
            startActivity( AddFriendActivity.createIntent( this ) );
        }
        return super.onOptionsItemSelected( item );
    }

    private void getFriends()
    {
        OnePulseApi.getFriends( TAG, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // The progress bar is hidden on any successful response, even an empty one. A null
                // or empty list leaves the adapter as it was.
                progressBar.setVisibility(View.INVISIBLE);
                ArrayList<Friend> friends = new Friend().parseList(response);

                if (friends != null && !friends.isEmpty())
                {
                    // The cast holds because onCreate installed a YourFriendsRecyclerAdapter on
                    // this view.
                    YourFriendsRecyclerAdapter adapter = (YourFriendsRecyclerAdapter) recyclerView.getAdapter();
                    adapter.setFriends(friends);
                }
            }
        }, getDefaultErrorListener());
    }

    /**
     * Any OpenListItemEvent delivered to this activity opens the invite screen, and the event's
     * contents are not read.
     */
    @Subscribe
    public void onEvent(OpenListItemEvent openListItemEvent)
    {
        startActivity( InviteFriendsActivity.createIntent( this ) );
    }

}
