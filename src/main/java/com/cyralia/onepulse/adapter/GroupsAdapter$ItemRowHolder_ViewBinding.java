/*
 * Wires a group row holder to its layout. It fills the nested list and title fields, stores the
 * view-all button and sends its clicks to the holder's showAll method, and loads the featured
 * title string from resources. Unbinding clears those views and the button's listener.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyralia.onepulse.R;

public class GroupsAdapter$ItemRowHolder_ViewBinding implements Unbinder
{
  private GroupsAdapter.ItemRowHolder target;

  private View viewAllButtonView;

  public GroupsAdapter$ItemRowHolder_ViewBinding(final GroupsAdapter.ItemRowHolder target,
      View source)
  {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'recyclerView'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // One lookup serves both as the button field and as the click target.
    view = Utils.findRequiredView(source, R.id.viewAllBtn, "field 'viewAllBtn' and method 'showAll'");
    target.viewAllBtn = view;
    viewAllButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.showAll(p0);
      }
    });
    Context context = source.getContext();
    // The string is read once here; unbind leaves it in place since it is not a view.
    target.featured = context.getResources().getString(R.string.featured);
  }

  @Override
  public void unbind()
  {
    GroupsAdapter.ItemRowHolder target = this.target;
    // A second unbind throws, since the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.title = null;
    target.viewAllBtn = null;

    viewAllButtonView.setOnClickListener(null);
    viewAllButtonView = null;
  }
}
