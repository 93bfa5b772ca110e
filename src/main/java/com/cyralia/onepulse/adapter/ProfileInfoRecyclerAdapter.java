/*
 * Shows demographic entries grouped under category headers. The constructor orders entries by
 * first-seen category, with empty-category entries last, and records each header's adapter
 * position. getItemViewType and onBindViewHolder use those positions to tell headers from entry
 * rows and to map a row back to its entry. A click on an entry posts an OpenOptionEvent for it on
 * the default EventBus. A parallel array holds the summary text shown beside each entry and is
 * rebuilt whenever the entries are replaced.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.model.Option;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ProfileInfoRecyclerAdapter extends BaseRecyclerAdapter {

    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_OPTION = 1;
    private static final int VIEW_TYPE_SPACE_SMALL = 2;
    private static final int VIEW_TYPE_SPACE_BIG = 3;
    /**
     * Entries in display order; entry i pairs with selectedStates[i].
     */
    private ArrayList<Demographics> items;
    private ArrayList<String> categories;
    /**
     * Adapter position of each header, parallel to categories and ascending by construction.
     */
    private ArrayList<Integer> categoriesIndex;
    /**
     * Per-entry summary: the text of the last selected option, the "all" string when every option
     * is selected, or null when none is.
     */
    private String[] selectedStates;
    private String all;


    public ProfileInfoRecyclerAdapter(Context context, ArrayList<Demographics> items) {

        this.all = context.getResources().getString(R.string.all);
        this.categories = new ArrayList<>();
        this.items = new ArrayList<>();
        this.categoriesIndex = new ArrayList<>();

        // 카테고리 변수 초기화
        for (Demographics demographics : items) {
            String category = demographics.getCategory();
            // Keeps first-seen order and drops duplicates; empty categories go only to the
            // trailing group, and a category must be non-null because isEmpty is called on it.
            if (!this.categories.contains(category) && !category.isEmpty()) {
                this.categories.add(category);
            }
        }
        // A final header with empty text for entries without a category; it is added even when no
        // such entry exists.
        this.categories.add("");

        // 카테고리가 몇 번째에 들어가있는지 변수 초기화
        int currentIndex = 0;
        // Each header takes one position and its entries follow, e.g. categories A (2 entries), B
        // (1) and "" (1) give header positions 0, 3 and 5, seven rows, and entries at 1, 2, 4 and
        // 6.
        for (String category : this.categories) {
            this.categoriesIndex.add(currentIndex);
            currentIndex++;
            for (Demographics demographics : items) {
                if (demographics.getCategory().equals(category)) {
                    currentIndex++;
                    this.items.add(demographics);
                }
            }
        }
        updateSelectedStates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TITLE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_info_title, parent, false);
                return new OptionTitleItemHolder(view);
            }
            case VIEW_TYPE_OPTION: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_info_sub, parent, false);
                return new OptionSubItemHolder(view);
            }
            case VIEW_TYPE_SPACE_SMALL: {
                return generateEmptyView(
                        parent.getContext(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.huge_margin)
                );
            }
            case VIEW_TYPE_SPACE_BIG: {
                return generateEmptyView(
                        parent.getContext(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.space_big)
                );
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OptionTitleItemHolder) {
            if (categoriesIndex.contains(position)) { // 카테고리 열 일 때
                // A header's index in categoriesIndex is also the index of its name in categories.
                int currentCategoryIndex = categoriesIndex.indexOf(position);
                ((OptionTitleItemHolder)holder).bindData(categories.get(currentCategoryIndex));
            }
        }
        else if (holder instanceof OptionSubItemHolder) {
            int categoryNumber = 0;
            // Counting headers at earlier positions gives how many precede this row; in the
            // example above row 4 has headers 0 and 3 before it, so it maps to entry 2.
            for (Integer index : categoriesIndex) { // 포지션 - (카테고리 인덱스 배열 - 1)
                if (position > index) {
                    categoryNumber++;
                }
            }
            Log.d("ProfileInfoRecyclerAd", "");
            int size = items.size();
            int index = position - categoryNumber;
            // A row without a matching entry is left unbound.
            if (size > index) {
                ((OptionSubItemHolder)holder)
                        .bindData(items.get(position - categoryNumber).getText(), selectedStates[position - categoryNumber]);
            }
            else {
                Log.d("ProfileInfoRecyclerAd", "");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (categoriesIndex.contains(position)) {
            return VIEW_TYPE_TITLE;
        }
        return VIEW_TYPE_OPTION;
    }

    @Override
    public int getItemCount() {
        // One row per entry plus one per header, the empty trailing header included.
        return items.size() + categories.size();
    }

    /**
     * Replaces the last entry's options and its summary text with the given values, then redraws
     * every row.
     */
    public void updateOption(ArrayList<Option> options, String selected) {
        selectedStates[selectedStates.length - 1] = selected;
        items.get(items.size() - 1).setValues(options);
        try {
            notifyItemChanged(items.size() + 1);
            notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("NOTIFY_ERROR", "public void updateOption");
        }
    }

    /**
     * Categories and header positions stay as the constructor built them, so val must keep the
     * same number of entries per category in the same order.
     */
    public void updateAll(ArrayList<Demographics> val) {
        items = val;
        updateSelectedStates();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void updateSelectedStates() {
        // Example: options x and y both selected give the "all" string; only x selected gives "x";
        // nothing selected, or no options, leaves null.
        selectedStates = new String[items.size()];
        for (int i=0; i<items.size(); i++) {
            int selectCount = 0;
            for (Option option : items.get(i).getValues()) {
                if (option.isSelected()){
                    selectCount++;
                    selectedStates[i] = option.getText();
                }
                // This holds only at the last option, and only once every option has been
                // selected.
                if (selectCount == items.get(i).getValues().size()) {
                    selectedStates[i] = this.all;
                }
            }
        }
    }

    /**
     * Maps an adapter position to an index in items by subtracting the headers at earlier
     * positions, the same arithmetic onBindViewHolder does inline.
     */
    private int specifyPosition(int position) {
        int categoryNumber = 0;
        for (Integer index : categoriesIndex) { // 포지션 - (카테고리 인덱스 배열 - 1)
            if (position > index) {
                categoryNumber++;
            }
        }
        position -= categoryNumber;
        return position;
    }

    public static class OptionTitleItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        public OptionTitleItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindData(String val) {
            title.setText(val);
        }

        public void bindData(int resId) {
            title.setText(resId);
        }

    }

    /**
     * Not static, so a click can reach the adapter's items and specifyPosition.
     */
    public class OptionSubItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.option)
        TextView option;

        @BindView(R.id.selectedOption)
        TextView selectedOption;

        @BindView(R.id.container)
        View container;

        public OptionSubItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindData(String val, String selected) {
            this.option.setText(val);
            this.selectedOption.setText(selected);
        }

        @OnClick(R.id.container)
        public void openOption() {
            int position = getAdapterPosition();
            // NO_POSITION means the holder has no current place in the adapter, for example during
            // removal, so there is no entry to open.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            EventBus.getDefault().post(
                    new OpenOptionEvent(items.get(
                            specifyPosition(position))));
        }
    }

    public static class BigSpaceItemHolder extends RecyclerView.ViewHolder {
        public BigSpaceItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
