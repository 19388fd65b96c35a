/*
 * Builds and binds the rows of the search results for SelectMultiFragment, much like
 * SelectMultiAdapter but also choosing layouts for the special rows. getLayoutForEntry sends the
 * select-all row to its own layout and every other special row to the class entry layout.
 * createItemHolder and createItemView set up the matching holder and check box, and getView
 * refreshes check marks and labels on each bind from the fragment's allSelected, selectedOrgIds
 * and checkedIds.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.BaseContactAdapter;
import cn.ixdevan.sxyf.R;

public final class SelectMultiListAdapter extends BaseContactAdapter
{
  /**
   * Selection state source, read on each bind and never written.
   */
  final SelectMultiFragment fragment;

  public SelectMultiListAdapter(SelectMultiFragment f, Context context)
  {
    super(context);
    this.fragment = f;
  }

  @Override
  protected final int getDividerDrawable(int position, boolean isLast)
  {
    // Only the last row gets the check-list divider; all others get the empty one.
    if (isLast)
      return R.drawable.bg_check_contact_list_item_divider;
    return R.drawable.bg_contact_list_item_divider_none;
  }

  @Override
  protected final int getLayoutForEntry(Contact entry)
  {
    int entryType = entry.getType();
    // Special types other than -10006 all use the class entry layout; non-special entries keep the
    // base layout.
    if (ContactListHelper.isSpecialId(entryType))
    {
      if (-10006 == entryType)
        return R.layout.contact_list_select_all;
      return R.layout.class_contact_list_entry_item;
    }
    return super.getLayoutForEntry(entry);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent, int layoutResId)
  {
    convertView = super.getView(position, convertView, parent, layoutResId);

    // A zero layout id returns the base view as it is, with no selection state applied.
    if (layoutResId == 0)
      return convertView;

    Contact entry = getEntry(position);
    int entryType = entry.getType();
    if (ContactListHelper.isSpecialId(entryType))
    {
      if (-10006 == entryType)
      {
        SelectAllHolder2 holder2 = (SelectAllHolder2)convertView.getTag();
        // The label reads as unselect-all while allSelected is true, and the box mirrors the flag.
        if (this.fragment.allSelected)
          holder2.nameView.setText(this.fragment.getString(R.string.unselect_all));
        else
          holder2.nameView.setText(this.fragment.getString(R.string.select_all));
        holder2.checkBox.setChecked(this.fragment.allSelected);
      }
      if (-10005 == entryType)
      {
        OrgCountHolder holder3 = (OrgCountHolder)convertView.getTag();
        if (holder3.countView != null)
        {
          // The count is hidden (GONE) when there are no organizations; otherwise it is shown
          // (VISIBLE), e.g. two selected organization ids format the string with 2.
          if ((this.fragment.selectedOrgIds == null) || (this.fragment.selectedOrgIds.isEmpty()))
          {
            holder3.countView.setVisibility(8);
          }
          else
          {
            holder3.countView.setVisibility(0);
            holder3.countView.setText(this.fragment.getString(R.string.contact_select_item_org_count_fmt, new Object[] { Integer.valueOf(this.fragment.selectedOrgIds.size()) }));
          }
        }
        // The organization row's icon is hidden in every case.
        holder3.iconView.setVisibility(8);
      }
    }
    switch (entry.getType())
    {
    case 0:
    case 1:
    case 12:
    case 13:
      convertView.getTag();
      break;
    case 2:
    case 6:
    case 7:
    case 11:
      CheckableItemHolder checkableItemHolder = (CheckableItemHolder)convertView.getTag();
      CheckBox checkBox = checkableItemHolder.checkBox;
      String contactId = entry.getContactId();
      // The box is checked only for a non-empty id found in checkedIds; a null checkedIds means
      // unchecked.
      checkBox.setChecked(!StringUtils.isEmpty(contactId) && (this.fragment.checkedIds != null) && this.fragment.checkedIds.contains(contactId));
      if (checkableItemHolder.countView != null)
        checkableItemHolder.countView.setVisibility(8);
      break;
    default:
      break;
    }
    return convertView;
  }

  @Override
  protected final View createItemView(int position, Contact entry, ViewGroup parent)
  {
    // Stores each new row's check box in its holder once so getView can reuse it; the casts rely
    // on the holder that createItemHolder chose, so the type tests in the three methods must stay
    // in step.
    View converView = super.createItemView(position, entry, parent);
    getContext();
    int entryType = entry.getType();
    if (ContactListHelper.isSpecialId(entryType))
    {
      if (-10006 == entryType)
      {
        SelectAllHolder2 holder2 = (SelectAllHolder2)converView.getTag();
        holder2.checkBox = ((CheckBox)converView.findViewById(R.id.check));
        holder2.checkBox.setVisibility(View.VISIBLE);
      }
      else
      {
        // Every special type other than -10006 gets the count view lookup.
        OrgCountHolder ormCountHolder = (OrgCountHolder)converView.getTag();
        ormCountHolder.countView = ((TextView)converView.findViewById(R.id.count));
      }
    }
    else
    {
      switch (entry.getType())
      {
      default:
        break;
      case 0:
      case 1:
      case 12:
      case 13:
        // Types 0, 1, 12 and 13 show a check box that getView never sets.
        SelectItemHolder itemHolder = (SelectItemHolder)converView.getTag();
        itemHolder.checkBox = ((CheckBox)converView.findViewById(R.id.check));
        itemHolder.checkBox.setVisibility(View.VISIBLE);
        break;
      case 2:
      case 6:
      case 7:
      case 11:
        CheckableItemHolder holder3 = (CheckableItemHolder)converView.getTag();
        holder3.checkBox = ((CheckBox)converView.findViewById(R.id.check));
        holder3.checkBox.setVisibility(View.VISIBLE);
      }
    }
    return converView;
  }

  @Override
  protected final Object createItemHolder(Contact entry)
  {
    // Non-special types outside 2, 6, 7 and 11 all get a SelectItemHolder.
    int entryType = entry.getType();
    Object viewHolder;
    if (ContactListHelper.isSpecialId(entryType))
    {
      if (-10006 == entryType)
        viewHolder = new SelectAllHolder2();
      else
        viewHolder = new OrgCountHolder();
    }
    else {
      switch (entry.getType())
      {
      default:
        viewHolder = new SelectItemHolder();
        break;
      case 2:
      case 6:
      case 7:
      case 11:
        viewHolder = new CheckableItemHolder();
      }
    }
    return viewHolder;
  }
}
