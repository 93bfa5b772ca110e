/*
 * Builds a referral screen list with three fixed rows followed by one row per friend.
 * getItemViewType maps positions 0, 1 and 2 to the header image, share and earnings-header rows,
 * and every later position to a friend row. onCreateViewHolder inflates the layout for that type,
 * and onBindViewHolder fills it from the shared user or from the friend list. The friend list is
 * offset by three so it lines up with adapter positions. Friends are supplied later through
 * setFriends; the list starts empty.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class InviteFriendsRecyclerAdapter extends BaseRecyclerAdapter {
    /**
     * Each view type value doubles as a fixed position: type 0 is row 0, 1 is row 1, 2 is row 2,
     * and 3 is used for every friend row.
     */
    private static final int VIEW_TYPE_HEADER_IMAGE = 0;
    private static final int VIEW_TYPE_SHARE = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_FRIEND = 3;

    /**
     * The share row and the earnings header are both bound from this single user object.
     */
    private User user;
    private ArrayList<Friend> items;

    /**
     * Only the user is stored. The context argument is not kept.
     */
    public InviteFriendsRecyclerAdapter(Context mContext, User user) {
        this.user = user;

        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unrecognised view type falls through the switch and returns null.
        switch (viewType) {
            case VIEW_TYPE_HEADER_IMAGE:
                return new HeaderImageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_header_image, parent, false));

            case VIEW_TYPE_SHARE:
                return new ShareItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_friends_share, parent, false));

            case VIEW_TYPE_HEADER:
                return new HeaderItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_friends_header, parent, false));

            case VIEW_TYPE_FRIEND:
                return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_friends_friend, parent, false));

        }
        return null;
    }

    /**
     * The list passed in replaces the field by reference, so later changes to it from outside show
     * up on the next bind.
     */
    public void setFriends(ArrayList<Friend> friends) {
        if(this.items != null)
            this.items.clear();

        this.items = friends;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Friend rows start after the three fixed rows, so position 3 reads items[0] and position
        // 5 reads items[2]. The header image row has no data and is not bound.
        if (holder instanceof ShareItemHolder) {
            ((ShareItemHolder) holder).bindData(user);
        } else if (holder instanceof FriendViewHolder) {
            ((FriendViewHolder) holder).bindContent(items.get(position - 3));
        } else if (holder instanceof HeaderItemHolder) {
            ((HeaderItemHolder) holder).bindData(user);
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows come first. For example, two friends give five rows, at positions 0 to
        // 4.
        return items.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are checked in order, so every position from 3 upward is a friend row.
        if (position == 0) {
            return VIEW_TYPE_HEADER_IMAGE;
        } else if (position == 1) {
            return VIEW_TYPE_SHARE;
        } else if (position == 2) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_FRIEND;
        }
    }

    /**
     * Shows the user's total reward earned from invites, formatted as cash.
     */
    public static class HeaderItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_amount_earned_total)
        FontTextView txtAmountEarnedTotal;

        public HeaderItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(User user) {
            txtAmountEarnedTotal.setText(Utils.getFormattedCashValue(itemView.getContext(), user.getRewardedFromInvites()));
        }
    }

    /**
     * Shows the user's invite code on a button and a description of the invite rewards. Tapping
     * the button opens a share chooser.
     */
    public static class ShareItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_share_code)
        Button btnShareCode;
        @BindView(R.id.txt_share_code)
        FontTextView txtShareCode;
        @BindView(R.id.txt_description)
        FontTextView txtDescription;

        public ShareItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The user parameter is final because the click listener captures it and reads the invite
         * code when the button is tapped.
         */
        public void bindData(final User user) {
            btnShareCode.setText(user.getInviteCode());
            btnShareCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareUrl = String.format("https://www.sharelink.example/invite/%s", user.getInviteCode());
                    String shareMessage = String.format(itemView.getContext().getString(R.string.invite_friends_share_message), user.getInviteCode());
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text is the localized message, then a space, then the invite URL,
                    // sent as plain text through ACTION_SEND.
                    String shareBody = String.format("%1$s %2$s", shareMessage, shareUrl);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    itemView.getContext().startActivity(Intent.createChooser(sharingIntent, "OnePulse"));
                }
            });
            // %% prints a literal percent sign, so a reward value of 10 becomes "10%".
            String percent = String.format("%s%%", user.getInviterPercentageReward());
            // The description template takes four arguments in this order: the percent string, the
            // formatted maximum inviter reward, the raw invitee reward and the currency string.
            txtDescription.setText(String.format(itemView.getContext().getString(R.string.invite_friends_description), percent, Utils.getFormattedCashValue(itemView.getContext(), user.getInviterMaxReward()), user.getInviteeReward(), user.getCurrencyString()));
        }
    }

    /**
     * Shows one friend's name, the earnings generated for the user, and an avatar.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder implements BindingManager<Friend> {
        @BindView(R.id.image)
        CircleImageView image;
        @BindView(R.id.userName)
        FontTextView userName;
        @BindView(R.id.txt_amount)
        FontTextView txtAmount;

        public FriendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(Friend data) {
            userName.setText(data.getName());
            String amount = Utils.getFormattedCashValue(itemView.getContext(), data.getGeneratedEarnings());
            txtAmount.setText(amount);
            // A null or empty avatar gets the bundled placeholder. Setting it on every bind stops
            // a recycled holder from keeping the previous friend's image.
            if (!TextUtils.isEmpty(data.getAvatar())) {
                ImageUtils.loadImage(image.getContext(), data.getAvatar(), image);
            } else {
                image.setImageResource(R.drawable.friend_avatar);
            }
        }
    }

    /**
     * Row 0 carries no bound fields and is never filled in onBindViewHolder.
     */
    public static class HeaderImageItemHolder extends RecyclerView.ViewHolder {
        public HeaderImageItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
