/*
 * Shows a leaderboard: a title row at position 0, one row for each LeaderBoard entry, and a spacer
 * row at the end, with one more slot counted when isShowOverflow is set. type is compared with the
 * most_xp and biggest_earners string ids to choose between experience and earnings. title is shown
 * as a string resource in the title row. Rows whose display name matches the current user's are
 * drawn with inverted colors. A null or empty list gives zero rows, so not even the title is
 * shown.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.model.LeaderBoard;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.RatingAvatar;
import com.cyralia.onepulse.view.RewardBadgeView;

import java.util.ArrayList;

public class RatingAdapter extends BaseRecyclerAdapter {

    private static final String TAG = RatingAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_OVERFLOW = 3;

    protected Context context;
    /**
     * extraItemsCount covers the title row and the spacer row. title stays 0 until setItems
     * supplies one.
     */
    private int extraItemsCount = 2, type, title;
    private ArrayList<LeaderBoard> items;
    private User user;
    private boolean isShowOverflow;

    /**
     * context stays null with this constructor, and the overflow slot is turned on.
     */
    public RatingAdapter(ArrayList<LeaderBoard> items, User user, int type) {
        this.items = items;
        this.user = user;
        this.type = type;
        setShowOverflow(true);
    }

    public RatingAdapter(ArrayList<LeaderBoard> items, User user, int type, boolean showOverflow, Context context) {
        this.items = items;
        this.user = user;
        this.type = type;
        this.context = context;
        setShowOverflow(showOverflow);
    }

    /**
     * The old list is cleared in place before it is replaced. Passing the list the adapter already
     * holds would empty it, leaving zero rows.
     */
    public void setItems(ArrayList<LeaderBoard> items, int type, int title) {
        if (this.items != null) this.items.clear();
        this.items = items;
        this.type = type;
        this.title = title;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the new user takes effect on the next bind.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // View type 0 is the bottom spacer, which getItemViewType gives to the last position.
            case 0:
                // bottom spacer
                return generateEmptyView(parent.getContext(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.space_big));
            case VIEW_TYPE_ITEM:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader_board, parent, false));
            case VIEW_TYPE_TITLE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader_board_title, parent, false));
            case VIEW_TYPE_OVERFLOW:
                return new OverflowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader_board_overflow, parent, false));
            // Any other type gets an empty view with zero height.
            default:
                return generateEmptyView(parent.getContext(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Overflow and spacer rows have nothing to bind.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindContent(type, user, getDataByPosition(position));
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bindContent(title);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 entries with overflow on give 2 + 5 + 1 = 8 rows.
        return items == null || items.isEmpty() ? 0 : extraItemsCount + items.size() + (isShowOverflow ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With 8 rows, position 0 is the title, 7 is the spacer, and 1 to 6 are item rows.
        return position == 0 ? VIEW_TYPE_TITLE : position == getItemCount() - 1 ? 0 : VIEW_TYPE_ITEM;
    }

    public boolean isShowOverflow() {
        return isShowOverflow;
    }

    public void setShowOverflow(boolean showOverflow) {
        isShowOverflow = showOverflow;
    }

    /**
     * Subtracts 1 for the title row. With overflow on, the position at count-3 steps back one more
     * index: with a count of 8, position 5 maps to index 3, the same index as position 4.
     */
    private LeaderBoard getDataByPosition(int position) {
        int index = position - 1;
        if (isShowOverflow && position == getItemCount() - 3) {
            --index;
        }
        return items.get(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ratingAvatar)
        RatingAvatar ratingAvatar;

        @BindView(R.id.userName)
        TextView userName;

        @BindView(R.id.earnersContainer)
        ViewGroup earnersContainer;

        @BindView(R.id.cash)
        TextView cash;

        @BindView(R.id.currencyBadgeView)
        RewardBadgeView currencyBadgeView;

        @BindView(R.id.xpContainer)
        ViewGroup xpContainer;

        @BindView(R.id.xpValue)
        TextView xpValue;

        @BindView(R.id.xpText)
        TextView xpText;

        @BindColor(R.color.white)
        int white;

        @BindColor(R.color.dimGrey)
        int dimGrey;

        @BindColor(R.color.purple)
        int purple;

        @BindColor(R.color.black)
        int black;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindContent(int type, User user, LeaderBoard data) {
            // Highlighting goes by equal display names, so every entry with the user's name is
            // highlighted. getDisplayName on the entry must not be null.
            if (data.getDisplayName().equals(user.getDisplayName(context))) {
                inverseView(type, true);
            } else {
                inverseView(type, false);
            }
            ratingAvatar.setPosition(String.valueOf(data.getRank()));
            userName.setText(data.getDisplayName());
            ratingAvatar.setImageUrl(data.getAvatar());
            // Only the two known types fill in a value. inverseView has already shown the matching
            // container.
            if (type == R.string.most_xp) {
                // An empty value or the literal string "null" is shown as zero.
                if (TextUtils.isEmpty(data.getExperience()) || data.getExperience().equals("null")) {
                    xpValue.setText("0");
                } else {
                    xpValue.setText(data.getExperience());
                }
            } else if (type == R.string.biggest_earners) {
                if (TextUtils.isEmpty(data.getEarnings()) || data.getEarnings().equals("null")) {
                    cash.setText(Utils.getFormattedCashValue(cash.getContext(), "0"));
                } else {
                    cash.setText(Utils.getFormattedCashValue(cash.getContext(), data.getEarnings()));
                }
                currencyBadgeView.setRewardBadgeText(Utils.getCurrencySymbolLocalised(currencyBadgeView.getContext()));
            }
        }

        /**
         * Runs on every bind because holders are recycled, so colors and container visibility must
         * be reset each time. The user's row is purple with white content; other rows are white.
         */
        private void inverseView(int type, boolean isUser) {
            itemView.setBackgroundColor(isUser ? purple : white);

            ratingAvatar.setDecorColor(isUser ? white : purple);
            ratingAvatar.setPositionTextColor(isUser ? purple : white);
            // The position text is shadowed only on rows that are not the user's.
            ratingAvatar.setTextShadowed(!isUser);

            userName.setTextColor(isUser ? white : dimGrey);

            if (type == R.string.biggest_earners) {
                xpContainer.setVisibility(View.GONE);
                earnersContainer.setVisibility(View.VISIBLE);
                cash.setTextColor(isUser ? white : dimGrey);
                currencyBadgeView.setRewardRingColor(isUser ? white : black);
                currencyBadgeView.setRewardBadgeTextColor(isUser ? white : black);

            } else if (type == R.string.most_xp) {
                earnersContainer.setVisibility(View.GONE);
                xpContainer.setVisibility(View.VISIBLE);
                xpValue.setTextColor(isUser ? white : black);
                xpText.setTextColor(isUser ? white : black);
            }
        }
    }

    /**
     * Static, because it needs nothing from the adapter. ViewHolder is an inner class because
     * bindContent reads the adapter's context.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder implements BindingManager<Integer> {

        @BindView(R.id.title)
        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(Integer data) {
            // The Integer is unboxed and passed to setText(int), so data must be a string resource
            // id.
            title.setText(data);
        }
    }

    public static class OverflowViewHolder extends RecyclerView.ViewHolder {
        public OverflowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
