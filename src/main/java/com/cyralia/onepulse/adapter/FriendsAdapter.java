/*
 * Shows a vertical list of friends, one row per friend followed by a single spacer row at the end.
 * Each row shows the name, the points and the avatar. Tapping a row posts an event carrying that
 * friend on the default event bus. The list can be swapped with setFriends, which refreshes the
 * whole adapter.
 */
package com.cyralia.onepulse.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FriendsAdapter extends BaseRecyclerAdapter
{
    private static final String TAG = RatingAdapter.class.getSimpleName();

    // ViewTypes
    private static final int VIEW_TYPE_ITEM = 1;
    // Constants
    private int extraItemsCount = 1;

    private ArrayList<Friend> friends;


    public FriendsAdapter(ArrayList<Friend> friendsData)
    {
        friends = friendsData;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every type except the spacer inflates a friend row; the spacer gets a full-width blank
        // view whose height comes from a dimension resource.
        if (viewType != VIEW_TYPE_SPACE)
        {
            return new FriendsAdapter.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false));
        }

        return generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT,
            parent.getResources().getDimensionPixelSize(R.dimen.space_big));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The spacer holder has nothing to bind, and its position has no matching friend.
        if (!(holder instanceof ViewHolder))
        {
            return;
        }

        ((FriendsAdapter.ViewHolder) holder).bindContent(friends.get(position));
    }

    public void setFriends(ArrayList<Friend> newFriends)
    {
        // The previous list is emptied before the reference is replaced, so any other code still
        // holding it sees it empty.
        if (friends != null)
        {
            friends.clear();
        }
        friends = newFriends;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // An empty or missing list yields no rows at all, not even the spacer.
        if (friends == null || friends.isEmpty()){
            return 0;
        }

        return friends.size() + extraItemsCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the last position is the spacer; with three friends the count is four and position
        // three gets the spacer type.
        return position == getItemCount() - 1 ? VIEW_TYPE_SPACE : VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements BindingManager<Friend>
    {
        @BindView(R.id.image)
        CircleImageView image;
        @BindView(R.id.userName)
        TextView userName;
        @BindView(R.id.xpValue)
        TextView xpValue;

        private Friend friend;


        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(Friend f)
        {
            this.friend = f;
            userName.setText(f.getName());
            xpValue.setText(f.getExpPoints());

            // A missing or empty avatar falls back to the bundled profile drawable.
            if(!TextUtils.isEmpty(f.getAvatar()))
            {
                ImageUtils.loadImage(image.getContext(), f.getAvatar(), image);
            } else
                image.setImageResource(R.drawable.profile_photo);
        }

        @OnClick(R.id.itemContainer)
        public void onFriendClick(View view)
        {
            // Posts the friend from the most recent bind.
            EventBus.getDefault().post(new OpenListItemEvent<>(friend));
        }
    }
}
