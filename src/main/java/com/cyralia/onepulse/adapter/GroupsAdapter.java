/*
 * Builds the groups feed: a top spacer, an optional unlock-code row, an optional featured row,
 * then one row per category. Each group row holds its own horizontal list, backed by a new row
 * adapter made on every bind. Position mapping is split across getItemViewType, getItemCount and
 * getDataForPosition, which must agree on where the optional rows sit. New data arrives through
 * setData, which is synchronized and wraps the swap in the parent's wait and count-down calls.
 */
package com.cyralia.onepulse.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.RenderScript;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Category;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GroupsAdapter extends SyncUpdatingAdapter
{
    private static final String TAG = GroupsAdapter.class.getSimpleName();

    //ViewType
    private static final int VIEW_TYPE_UNLOCK_CODE = 1;
    private static final int VIEW_TYPE_ITEM_FEATURED_GROUP = 2;
    private static final int VIEW_TYPE_ITEM_CATEGORIES_GROUP = 3;

    private GroupsData data;
    /**
     * Whether the unlock-code row occupies position 1; when it does, every later row moves down by
     * one.
     */
    private boolean isShowingUnlock = false;
    private RenderScript renderScript;


    public GroupsAdapter(GroupsData data, RenderScript renderScript)
    {
        this.renderScript = renderScript;
        this.data = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Unlock rows reuse the holder from the pulses feed adapter, featured and category rows
        // share one layout, and any unknown type gets a zero-height blank view.
        if (viewType == VIEW_TYPE_SPACE)
        {
            return generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.activity_space_item_height));
        } else if (viewType == VIEW_TYPE_UNLOCK_CODE)
        {
            return new PulsesFeedAdapter.UnlockCodeViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_unlock, parent, false));
        } else if (viewType == VIEW_TYPE_ITEM_FEATURED_GROUP || viewType == VIEW_TYPE_ITEM_CATEGORIES_GROUP)
        {
            return new ItemRowHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_feed_list_row, parent, false),
                    renderScript);
        }

        return generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Spacer and unlock rows carry no bound data here.
        if (!(holder instanceof ItemRowHolder))
        {
            return;
        }

        // The featured row is chosen by its view type rather than its position, so this works
        // whether or not the unlock row is shown.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM_FEATURED_GROUP)
        {
            ((ItemRowHolder) holder).setAsFeatured(data.getFeatured());
        } else
        {
            ((ItemRowHolder) holder).bindContent(getDataForPosition(position));
        }
    }

    private Category getDataForPosition(int position)
    {
        // Subtracts the rows that come before the first category: the spacer, plus the unlock and
        // featured rows when present. With both shown, position 3 maps to index 0; with neither,
        // position 1 maps to index 0.
        int index = isShowingUnlock ? (data.hasFeatured() ? position - 3 : position - 2) :
            (data.hasFeatured() ? position - 2 : position - 1);

        return data.getCategories().get(index);
    }

    @Override
    public int getItemCount()
    {
        if (data == null)
        {
            return 0;
        }

        int size = data.size();
        // An empty data set shows nothing, not even the spacer; otherwise one row is added for the
        // spacer and one more for the unlock row.
        if (size > 0)
        {
            size++;

            if (isShowingUnlock)
            {
                size++;
            }
        }

        return size;
    }

    public synchronized void setData(GroupsData data)
    {
        // Because the method is synchronized, only one setData call runs at a time on this
        // adapter.
        awaitIfNeeded();

        this.data = data;
        notifyDataSetChanged();

        countDown();
    }

    @Override
    public int getItemViewType(int position)
    {
        // With unlock shown and featured present, positions 0 to 3 are spacer, unlock, featured
        // and first category; with neither, position 1 is already a category.
        if (position == 0)
        {
            return VIEW_TYPE_SPACE;
        } else if (position == 1)
        {
            return isShowingUnlock ? VIEW_TYPE_UNLOCK_CODE : (data.hasFeatured() ? VIEW_TYPE_ITEM_FEATURED_GROUP :
                VIEW_TYPE_ITEM_CATEGORIES_GROUP);
        } else if (position == 2)
        {
            return data.hasFeatured() && isShowingUnlock ? VIEW_TYPE_ITEM_FEATURED_GROUP :
                VIEW_TYPE_ITEM_CATEGORIES_GROUP;
        }

        return VIEW_TYPE_ITEM_CATEGORIES_GROUP;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.recycler_view_list)
        RecyclerView recyclerView;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.viewAllBtn)
        View viewAllBtn;
        @BindString(R.string.featured)
        String featured;

        private Category category;
        private RenderScript renderScript;


        public ItemRowHolder(View itemView, RenderScript renderScript)
        {
            super(itemView);
            this.renderScript = renderScript;

            ButterKnife.bind(this, this.itemView);
        }

        public void setAsFeatured(ArrayList<Group> groups)
        {
            // The button is made invisible rather than gone, so the row keeps its layout and the
            // hidden button cannot be tapped.
            title.setText(featured);
            viewAllBtn.setVisibility(View.INVISIBLE);

            createList(groups, 10);
        }

        public void bindContent(Category groupItem)
        {
            // The category is kept so the view-all button can post it later.
            category = groupItem;
            title.setText(groupItem.getName());
            viewAllBtn.setVisibility(View.VISIBLE);

            createList(groupItem.getGroups(), 20);
        }

        private void createList(ArrayList<Group> groups, int featuredCount)
        {
            // The layout manager and adapter are recreated on each bind, replacing whatever the
            // recycled holder showed before.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            GroupsRowRecyclerAdapter adapter =
                new GroupsRowRecyclerAdapter(recyclerView.getContext(), groups, featuredCount, renderScript);
            recyclerView.setAdapter(adapter);
        }

        @OnClick(R.id.viewAllBtn)
        public void showAll(View view)
        {
            EventBus.getDefault().post(new OpenListItemEvent<>(category));
        }
    }
}
