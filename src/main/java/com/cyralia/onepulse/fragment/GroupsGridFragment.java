/*
 * Shows a two-column grid of groups, fed either by one category's groups or by a list of groups
 * passed in the arguments. onCreateView reads whichever argument key is present and builds the
 * adapter, the grid layout manager and the item decoration; the category field is set only on the
 * category path. While started, the fragment listens on the default EventBus for groups data
 * updates. On each update it finds its category again by id and swaps in that category's groups,
 * or, when it holds no category, takes the user's own groups.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.GroupsGridRecyclerAdapter;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.model.Category;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.view.decorators.GridItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupsGridFragment extends BaseFragment {

    /**
     * Span count of the grid, also passed to the item decoration so that its spacing matches the
     * layout.
     */
    private static final int COLUMNS_COUNT = 2;

    /**
     * Set only when the fragment is built with a category; onEvent checks it to choose which
     * update branch runs.
     */
    private Category category;
    private GroupsGridRecyclerAdapter mAdapter;
    private Unbinder unbinder;

    @BindDimen(R.dimen.big_margin)
    int itemsMargin;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Stores the category under the "category" key, which onCreateView checks before "groups".
     */
    public static GroupsGridFragment newInstance(Category category) {
        GroupsGridFragment result = new GroupsGridFragment();

        Bundle args = new Bundle();
        args.putParcelable("category", category);
        result.setArguments(args);

        return result;
    }

    /**
     * Stores the list under the "groups" key; on this path the category field stays null.
     */
    public static GroupsGridFragment newInstance(ArrayList<Group> groups) {
        GroupsGridFragment result = new GroupsGridFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("groups", groups);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = GroupsGridFragment.class.getSimpleName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so updates posted while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_groups, container, false);
        // Binding must come before setUpAdapter, which reads recyclerView and itemsMargin; the
        // unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // If neither key is present, no adapter is built and mAdapter stays null.
        if (getArguments().containsKey("category")) {
            category = getArguments().getParcelable("category");
            setUpAdapter(null);
        } else if (getArguments().containsKey("groups")) {
            ArrayList<Group> groups = getArguments().getParcelableArrayList("groups");
            setUpAdapter(groups);
        }

        return view;
    }

    private void setUpAdapter(ArrayList<Group> groups) {
        // A null list means the category path, so the category's own groups are shown and the
        // adapter is told the data did not come from a group list.
        final boolean fromGroupList = groups != null;
        mAdapter = new GroupsGridRecyclerAdapter(activity, !fromGroupList ? category.getGroups() : groups, fromGroupList);
        final GridLayoutManager glm = new GridLayoutManager(activity, COLUMNS_COUNT);

        // items of view type 2 take a single column, all others span the full row
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two columns, an item of view type 2 spans one column, so two such items
                // share a row; any other type spans 2 and fills its own row.
                return mAdapter.getItemViewType(position) == 2
                        ? 1
                        : glm.getSpanCount();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(mAdapter);
        // The decoration receives the margin, the column count, the adapter's extra item count and
        // the inverse of isShowingUnlock, so it can tell the grid cells from the full-width items.
        recyclerView.addItemDecoration(new GridItemDecoration(
                itemsMargin,
                COLUMNS_COUNT,
                mAdapter.getExtraItemsCount(),
                !mAdapter.isShowingUnlock()));
    }

    /**
     * Precondition: only valid for a fragment built with a category, because on the group-list
     * path category is null.
     */
    public String getCategoryName() {
        return category.getName();
    }

    /**
     * Delivered on the main thread, because it touches the adapter and the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupsDataEvent updateGroupsDataEvent) {
        GroupsData groupsData = updateGroupsDataEvent.getData();
        if (groupsData != null) {
            if (category != null) {
                // The field keeps the last category found, so a category that is no longer in the
                // data leaves the grid as it was.
                Category category = groupsData.findCategoryById(this.category.getId());
                if (category == null) {
                    return;
                }
                this.category = category;
                // If no adapter exists yet, setUpAdapter builds one from the category just stored
                // in the field.
                if (mAdapter != null) {
                    mAdapter.setGroups(category.getGroups());
                } else {
                    setUpAdapter(null);
                }
            } else {
                // Group-list path: the grid is refilled with the user's own groups from the new
                // data.
                mAdapter.setGroups(updateGroupsDataEvent.getData().getMyGroups());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            // Releases the adapter's RenderScript resources before the views are unbound.
            mAdapter.destroyRenderScript();
        }
        // Clears recyclerView; a second unbind through the same binding throws
        // IllegalStateException.
        unbinder.unbind();
    }
}
