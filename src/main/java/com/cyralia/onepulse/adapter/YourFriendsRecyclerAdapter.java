/*
 * Shows three fixed leading rows followed by one row per friend in a single list. Positions 0, 1
 * and 2 are a header image, an earnings row and a friends header, and each later position maps to
 * the friend at index position minus 3. getItemViewType picks the row kind from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only the earnings
 * and friend rows. The earnings text is fixed at construction, while setFriends swaps the friend
 * list and redraws every row.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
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

public class YourFriendsRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * These view type ids are returned by getItemViewType and switched on in onCreateViewHolder,
     * so the two methods must stay in agreement.
     */
    private static final int VIEW_TYPE_HEADER_IMAGE = 0;
    private static final int VIEW_TYPE_EARNINGS = 1;
    private static final int VIEW_TYPE_HEADER_FRIENDS = 2;
    private static final int VIEW_TYPE_FRIEND = 3;

    private ArrayList<Friend> items = new ArrayList<>();
    /**
     * Text shown on the earnings row. It is set once by the constructor and not changed
     * afterwards.
     */
    private String earnings;

    public YourFriendsRecyclerAdapter(final Context context, String amountEarned) {
        super();
        earnings = amountEarned;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER_IMAGE:
                return new HeaderImageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_header_image, parent, false));
            case VIEW_TYPE_EARNINGS:
                return new EarningsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_your_friend_earnings, parent, false));
            case VIEW_TYPE_HEADER_FRIENDS:
                return new HeaderFriendItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_your_friend_header, parent, false));
            case VIEW_TYPE_FRIEND:
                return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_your_friend_friend, parent, false));
        }
        return null;
    }

    /**
     * Keeps the caller's list instance itself, not a copy, after emptying the previously held
     * list. A full data-set notify is used, so all rows, the headers included, are rebound.
     */
    public void setFriends(ArrayList<Friend> friends) {
        if (items != null) {
            items.clear();
        }
        this.items = friends;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind. For a friend row the position is offset by the three
        // leading rows, so position 5 reads items.get(2).
        if (holder instanceof EarningsItemHolder) {
            ((EarningsItemHolder) holder).bindData(earnings);
        } else if (holder instanceof FriendViewHolder) {
            ((BindingManager) holder).bindContent(items.get(position - 3));
        }
    }

    @Override
    public int getItemCount() {
        // Adds three slots for the fixed leading rows, so an empty friend list still shows all
        // three of them.
        return items.size()+3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER_IMAGE;
        }
        if (position == 1) {
            return VIEW_TYPE_EARNINGS;
        }
        if (position == 2) {
            return VIEW_TYPE_HEADER_FRIENDS;
        }
        return VIEW_TYPE_FRIEND;
    }

    public static class HeaderImageItemHolder extends RecyclerView.ViewHolder {
        public HeaderImageItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class EarningsItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_amount_earned_total)
        TextView earnings;

        public EarningsItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindData(String amountEarned) {
            earnings.setText(amountEarned);
        }

        /**
         * Tapping the earnings row posts an empty open-list event to the default bus. Whatever
         * subscribes to that event decides what opens.
         */
        @OnClick(R.id.itemContainer)
        public void onEarningsClick(View view) {
            EventBus.getDefault().post(new OpenListItemEvent<>());
        }
    }

    public static class HeaderFriendItemHolder extends RecyclerView.ViewHolder {
        public HeaderFriendItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder implements BindingManager<Friend> {

        @BindView(R.id.image)
        CircleImageView image;
        @BindView(R.id.userName)
        TextView userName;

        private Friend friend;

        public FriendViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Stores the friend and shows its name. If the avatar string is null or empty, the bundled
         * placeholder drawable is shown instead of loading an image.
         */
        @Override
        public void bindContent(Friend bindingObject) {
            friend = bindingObject;
            userName.setText(friend.getName());
            if (!TextUtils.isEmpty(friend.getAvatar())) {
                ImageUtils.loadImage(image.getContext(), friend.getAvatar(), image);
            } else {
                image.setImageResource(R.drawable.friend_avatar);
            }
        }
    }

}
