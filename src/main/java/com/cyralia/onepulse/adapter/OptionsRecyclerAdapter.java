/*
 * Lists the answer options of one demographics question for single or multiple choice. The adapter
 * works on cloned options: a question row comes first, then one row per option, then a spacer
 * footer. Tapping an option row calls select, which checks the min and max limits.
 * changeSelectedStateForView then updates the option and refreshes both that row and the question
 * row. The refresh goes straight through the attached holder found from the stored RecyclerView,
 * or falls back to notifyItemChanged.
 */
package com.cyralia.onepulse.adapter;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

public class OptionsRecyclerAdapter extends BaseRecyclerAdapter {
  private static final String TAG = OptionsRecyclerAdapter.class.getSimpleName();
  /**
   * These are view types, not positions. The footer is always the last position, whatever the list
   * length.
   */
  private static final int VIEW_TYPE_FOOTER = 0;
  private static final int VIEW_TYPE_TITLE = 1;
  private static final int VIEW_TYPE_ITEM = 2;

  /**
   * Kept so that changed rows can be rebound directly through their attached holders.
   */
  private RecyclerView recyclerView;
  /**
   * max is the upper limit and min the lower limit on how many options can be selected at once.
   */
  private int max;
  private int min;
  private String title;
  private ArrayList<Option> items;

  public OptionsRecyclerAdapter(RecyclerView recyclerView, Demographics demographics) {
    copyData(demographics.getValues());

    this.recyclerView = recyclerView;
    this.title = demographics.getQuestion();
    this.min = demographics.getMin();
    this.max = demographics.getMax();
  }

  /**
   * The list holds the objects returned by clone(), so toggles change this adapter's entries
   * rather than the objects in the demographics list.
   */
  private void copyData(ArrayList<Option> original) {
    this.items = new ArrayList<>();
    for (Option amount : original) {
      items.add(amount.clone());
    }
    Log.d(TAG, "OptionsRecyclerAdapter: original: " + original);
    Log.d(TAG, "OptionsRecyclerAdapter: copy: " + items);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder result;
    switch (viewType) {
      case VIEW_TYPE_TITLE:
        result = new OptionQuestionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_question, parent, false));
        break;
      case VIEW_TYPE_FOOTER:
        // The footer is a spacer from generateEmptyView, full width and space_big pixels high.
        result = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.space_big));
        break;
      default:
        result = new OptionItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false));
        break;
    }
    return result;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The footer is not bound. Option rows receive their adapter position and subtract one
    // themselves.
    if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
      ((OptionItemHolder) holder).bindData(position);
    } else if (holder.getItemViewType() == VIEW_TYPE_TITLE) {
      ((OptionQuestionItemHolder) holder).bindData(title, items);
    }
  }

  @Override
  public int getItemCount() {
    int count;
    // There is one title row and one footer row. For example, 3 options give 5 rows, and a null
    // list gives just those 2.
    try {
      count = items.size() + 2;
    } catch (NullPointerException e) {
      count = 2;
    }
    return count;
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, so they are stable only while the list does not change length.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return VIEW_TYPE_TITLE;
    } else if (position == getItemCount() - 1) {
      return VIEW_TYPE_FOOTER;
    } else {
      return VIEW_TYPE_ITEM;
    }
  }

  /**
   * Returns a list index, not an adapter position: the first selected entry, or 0 when nothing is
   * selected.
   */
  private int getSelectedPosition() {
    int position = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).isSelected()) {
        position = i;
        break;
      }
    }
    return position;
  }

  private int getSelectedItemsCount() {
    int result = 0;
    for (Option item : items) {
      if (item.isSelected()) {
        result++;
      }
    }
    return result;
  }

  /**
   * viewClicked is an adapter position, so the option index is one less. The row at position 2
   * updates items[1].
   */
  private void changeSelectedStateForView(int viewClicked, boolean isSelected) {
    items.get(viewClicked - 1).setSelected(isSelected);

    try {
      //using this to update state only if view holder is attached, else NullPointerException below
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewClicked);
      ((OptionItemHolder) holder).bindData(viewClicked);
    } catch (NullPointerException e) {
      // it should be recycled, so notify that the item changed
      try {
        notifyItemChanged(viewClicked);
        Utils.logd(TAG, "ViewHolder (" + viewClicked + ") " + "been recycled.");
      } catch (Exception e2) {
        e2.printStackTrace();
        //in case exception can be caught after incorrect recycling in the layout manager
        Utils.processRecyclerException(recyclerView, this, "private void changeSelectedStateForView");
      }
    }

    // The header's visibility depends on whether any option is selected, so the title row is
    // re-bound after every toggle.
    RecyclerView.ViewHolder titleHolder = recyclerView.findViewHolderForAdapterPosition(0);
    if (titleHolder instanceof OptionQuestionItemHolder) {
      ((OptionQuestionItemHolder) titleHolder).bindData(title, items);
    } else {
      notifyItemChanged(0);
    }
  }

  /**
   * When nothing is selected this returns the first option, and with an empty list the get call
   * throws.
   */
  public Option getSelectedOption() {
    return items.get(getSelectedPosition());
  }

  /**
   * Returns the adapter's own list, not a copy, with the current selection flags.
   */
  public ArrayList<Option> getItems() {
    return items;
  }

  public String getTitle() {
    return title;
  }

  /**
   * An inner class, so it can read the adapter's items and call its selection helpers.
   */
  public class OptionItemHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.isSelected)
    ImageView selectionIcon;

    public OptionItemHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Option text is rendered as HTML. The selection icon is GONE rather than INVISIBLE when the
     * option is not selected.
     */
    public void bindData(int position) {
      Option data = items.get(position - 1);
      title.setText(Html.fromHtml(data.getText()));
      Log.d(TAG, "bindData: " + position + " - " + data.isSelected());
      selectionIcon.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Below the limit a click simply selects. At the limit, single choice (max 1 and min at most
     * 1) moves the selection, and any other setup shows a toast.
     */
    @OnClick(R.id.container)
    public void select(View v) {
      int viewClicked = getAdapterPosition();
      Utils.logd(TAG, "viewClicked = " + viewClicked);
      Option item = items.get(viewClicked - 1);
      if (!item.isSelected()) {
        if (getSelectedItemsCount() < max) {
          changeSelectedStateForView(viewClicked, true);
        } else if (min > 1 || max != 1) {
          // Reached at the limit unless max is 1 and min is at most 1. For example, with max 3 and
          // three options already selected, a fourth click only shows this toast.
          Toast.makeText(v.getContext(), "MAX options count is " + max, Toast.LENGTH_SHORT).show();
        } else {
          // single choice: move the selection to the clicked option
          changeSelectedStateForView(getSelectedPosition() + 1, false);
          changeSelectedStateForView(viewClicked, true);
        }
      } else {
        // Deselecting is blocked while the count equals min. With min 1 and one option selected,
        // tapping it again does nothing.
        if (getSelectedItemsCount() != min) {
          changeSelectedStateForView(viewClicked, false);
        }
      }
    }
  }

  public static class OptionQuestionItemHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.header)
    TextView header;
    @BindView(R.id.question)
    TextView question;

    public OptionQuestionItemHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * The header becomes visible as soon as any option is selected. INVISIBLE keeps its space, so
     * the row height does not jump.
     */
    public void bindData(String title, ArrayList<Option> items) {
      question.setText(title);

      Boolean isAnySelected = false;
      for (Option item : items) {
        if (item.isSelected()) {
          isAnySelected = true;
          break;
        }
      }

      if (isAnySelected)
        header.setVisibility(View.VISIBLE);
      else
        header.setVisibility(View.INVISIBLE);
    }
  }
}
