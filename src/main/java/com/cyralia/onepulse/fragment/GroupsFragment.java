/*
 * Hosts the groups screen as a stack of child fragments in fragmentContainer. The main list sits
 * at the bottom, and category grids and group details are pushed on top in response to
 * OpenListItemEvent. It listens on the EventBus only between onStart and onStop and pops its own
 * back stack on OnBackPressedEvent. After every back-stack change or CheckGroupsBarPreferences
 * event, it sets the title and back button to match the fragment on top.
 */
package com.cyralia.onepulse.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.CheckGroupsBarPreferences;
import com.cyralia.onepulse.events.OnBackPressedEvent;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Category;
import com.cyralia.onepulse.model.Group;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupsFragment extends BaseFragment {

    private Unbinder unbinder;

    @BindString(R.string.groups)
    String defTitle;

    /**
     * Starts false; the first time setBarPreferences sees one entry or fewer, it only sets this
     * flag and leaves the title alone. Later calls set the default title.
     */
    private boolean updateTitle;
    /**
     * Kept so that showMainGroupFragment reuses one instance instead of building a new one each
     * time.
     */
    private GroupsMainFragment mainFragment;

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = GroupsFragment.class.getSimpleName();
        // Every push or pop in the child stack refreshes the title and back button.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setBarPreferences();
            }
        });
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A fragment already in the container is kept, so the main list is pushed only when the
        // container is empty.
        if (getCurFragment() == null) {
            showMainGroupFragment();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void showMainGroupFragment() {
        if (mainFragment == null) {
            mainFragment = GroupsMainFragment.newInstance();
        }
        setFragment(mainFragment);
    }

    private void showGroupsGridFragment(Category category) {
        setFragment(GroupsGridFragment.newInstance(category));
    }

    private void showGroupsGroupDetails(Group group) {
        setFragment(GroupDetailFragment.newInstance(group));
    }

    private Fragment getCurFragment() {
        return getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Skips the push when the fragment on top has the same class; for example, opening a group
     * while a detail is shown does nothing. Each push is added to the back stack, so the main list
     * counts as entry 1.
     */
    private void setFragment(Fragment fragment) {
        Fragment curFragment = getCurFragment();
        if (curFragment != null && fragment.getClass().equals(curFragment.getClass()))
            return;

        getChildFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenListItemEvent event) {
        //Check event type
        if (event.getModel() instanceof Category) {
            //Open fragment with category group items
            showGroupsGridFragment((Category) event.getModel());
        } else if (event.getModel() instanceof Group) {
            //Open details fragment
            showGroupsGroupDetails((Group) event.getModel());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnBackPressedEvent event) {
        // With only the main list left (one entry), back goes to doubleTapExit instead of emptying
        // the container.
        if (getChildFragmentManager().getBackStackEntryCount() <= 1) {
            doubleTapExit();
        } else {
            getChildFragmentManager().popBackStack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckGroupsBarPreferences event) {
        setBarPreferences();
    }

    private void setBarPreferences() {

        FragmentManager fragmentManager = getChildFragmentManager();
        // More than one entry means a grid or detail is on top, so the back button shows and that
        // fragment's name becomes the title.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            showBackButton(true);
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (fragment != null) {
                if (fragment instanceof GroupsGridFragment) {
                    setTitle(((GroupsGridFragment) fragment).getCategoryName());
                } else if (fragment instanceof GroupDetailFragment) {
                    setTitle(((GroupDetailFragment) fragment).getGroupName());
                }
            }

        } else {
            if (updateTitle) {
                setTitle(defTitle);
            } else {
                updateTitle = true;
            }
            showBackButton(false);

        }
    }

}
