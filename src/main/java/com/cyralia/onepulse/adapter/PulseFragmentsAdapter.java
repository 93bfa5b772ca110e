/*
 * Supplies a fragment pager from a list of fragments that the caller owns, and lets callers remove
 * pages by index. getItem returns the listed fragment and records the lowest position ever
 * requested. removeItem edits the shared list in place and asks the pager to redraw. Because
 * getItemPosition returns POSITION_NONE for every page, the pager drops and re-creates all pages
 * on each data change, so the pages after a removed one move to their new indexes.
 */
package com.cyralia.onepulse.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PulseFragmentsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private ArrayList<Fragment> itemsToRemove;

    private int curMinItem;                 // lowest position requested through getItem
    private static final String TAG = "PulseFragmentsAdapter";

    public PulseFragmentsAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // Starts above every valid index, so the first valid getItem call always lowers it.
        curMinItem = fragments.size();
        itemsToRemove = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to size-1 return null instead of throwing.
        if ((position > (fragments.size() - 1) || position < 0)) {
            // invalid position
            return null;
        }
        Fragment item = null;
        item = fragments.get(position);
        if (position < curMinItem) {
            curMinItem = position;
        }
        return item;
    }

    /**
     * Removes the item at the given position from the adapter; the remaining items
     * shift towards the start.
     */
    public void removeItem(int position) {
        Utils.logd(TAG, "removeItem: " + position);
        // Positions at or beyond the end are ignored.
        if (position >= fragments.size()) {
            // invalid position
            return;
        }
        // Removes the fragment from the caller's own list, so the caller sees the change as well.
        fragments.remove(position);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone forces a rebuild after notifyDataSetChanged; otherwise pages
        // would keep their old indexes after a removal.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
