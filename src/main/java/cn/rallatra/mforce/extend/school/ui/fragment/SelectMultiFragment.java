/*
 * Lets the user pick several contacts and organizations and returns the picked ids. selectedIds
 * holds every id to return; allItemIds and checkedIds hold the loaded and the checked contact rows
 * of types 11 and 2; selectedOrgIds holds ids from the organization picker plus selected ids that
 * no checked row covers. Arguments seed selectedIds in onCreate, each finished load extends
 * allItemIds and checkedIds and then syncs the organization ids, and row clicks and the picker
 * result edit the lists before refreshList redraws the rows and the OK label. Both adapters read
 * these fields directly.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.SelectMultiClass;
import cn.rallatra.mforce.extend.school.ui.SelectMultiOrg;
import cn.rallatra.mforce.logic.loader.PriorityItem;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.rallatra.mforce.ui.fragment.ContactListAdapterBase;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectMultiFragment extends BaseContactListFragment
{
  /**
   * True from a search query change until the next load starts; a refreshList call in that span
   * also clears the search and hides the keyboard.
   */
  protected boolean pendingRefresh;
  /**
   * Every id the selection will return, contacts and organizations alike; it stays null until
   * something seeds it or an id is selected.
   */
  protected ArrayList<String> selectedIds;
  /**
   * Title bar right button; its label shows how many ids are selected.
   */
  protected Button okButton;

  public static SelectMultiFragment newInstance(Intent intent)
  {
    // Copies only the flags, incoming selection, filter ids and title extras into the arguments;
    // no other extras of the intent are carried over.
    SelectMultiFragment fragment = new SelectMultiFragment();
    Bundle args = new Bundle();
    args.putInt("get_flags", intent.getIntExtra("get_flags", 0));
    args.putStringArray("selected_ids_in", intent.getStringArrayExtra("selected_ids_in"));
    args.putStringArray("filter_ids", intent.getStringArrayExtra("filter_ids"));
    args.putString("title", intent.getStringExtra("title"));
    fragment.setArguments(args);
    return fragment;
  }

  private void refreshList()
  {
    // allSelected is recomputed first because the adapters read it during the notify below.
    updateAllSelected();
    ListAdapter adapter = getListHolder().getAdapter();
    // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, which is
    // not a BaseAdapter, so it is unwrapped before notifying.
    if ((adapter instanceof HeaderViewListAdapter))
      adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
    if ((adapter instanceof BaseAdapter))
      ((BaseAdapter)adapter).notifyDataSetChanged();
    updateOkButton();
    if (this.pendingRefresh)
    {
      getSearchBar().clearSearch();
      InputUtils.hideSoftInput(getActivity(), getView());
    }
  }

  // Selected ids that are not listed here are kept as organization selections.
  private void syncSelectedIds()
  {
    if (this.selectedIds == null) {
      return;
    }
    if (this.selectedIds.isEmpty())
      return;
    if (this.selectedOrgIds == null)
      this.selectedOrgIds = new ArrayList();
    // When no rows are checked, every selected id is taken as an organization id at once, and the
    // loop below then finds each one already present.
    if ((this.checkedIds == null) || (this.checkedIds.isEmpty()))
      this.selectedOrgIds.addAll(this.selectedIds);
    // Trace: selectedIds [a, b, c] with checkedIds [a] appends b and c to selectedOrgIds, skipping
    // any id already there.
    for (String id : this.selectedIds)
    {
      if ((this.checkedIds != null) && (this.checkedIds.contains(id)))
        continue;
      if (this.selectedOrgIds.contains(id))
        continue;
      this.selectedOrgIds.add(id);
    }
  }

  /**
   * Only counts are compared: 5 loaded ids with 5 checked gives true, and 5 with 4 gives false. An
   * empty or null list on either side always gives false.
   */
  private void updateAllSelected()
  {
    if ((this.allItemIds == null) || (this.allItemIds.isEmpty())) {
      this.allSelected = false;
      return;
    }
    if ((this.checkedIds == null) || (this.checkedIds.isEmpty()))
    {
      this.allSelected = false;
      return;
    }
    this.allSelected = (this.checkedIds.size() == this.allItemIds.size());
  }

  private void updateOkButton()
  {
    // The count includes organization ids as well as checked contacts, e.g. 2 contacts plus 1
    // organization shows 3.
    int selectedCount;
    if (this.selectedIds != null)
      selectedCount = this.selectedIds.size();
    else
      selectedCount = 0;
    if (this.okButton != null)
    {
      if (selectedCount > 0)
        this.okButton.setText(getString(R.string.ok_count, new Object[] { Integer.valueOf(selectedCount) }));
      else
        this.okButton.setText(R.string.ok);
    }
  }

  @Override
  public final void onLoadStarted()
  {
    super.onLoadStarted();
    // A new load ends the pending span, so a later refresh no longer clears the search.
    this.pendingRefresh = false;
  }

  @Override
  public final void onSearchQueryChanged(String searchString)
  {
    super.onSearchQueryChanged(searchString);
    // From here until a load starts, the next refresh resets the search bar and the keyboard.
    this.pendingRefresh = true;
  }

  @Override
  protected final ContactListAdapterBase createAdapter()
  {
    // The main list adapter; both adapters share this fragment's selection fields.
    return new SelectMultiAdapter(this, getActivity());
  }

  protected void submitSelection()
  {
    // Precondition: selectedIds is non-null, which onClick checks before calling. When the
    // fragment is not started for a result, the ids reach the hosting activity only if it is a
    // SelectMultiClass; otherwise nothing is returned.
    String[] ids = (String[])this.selectedIds.toArray(new String[this.selectedIds.size()]);
    if (isForResult())
    {
      finishWithResult(SelectMultiClass.resultIntent(ids));
    }
    else
    {
      FragmentActivity activity = getActivity();
      if ((activity instanceof SelectMultiClass))
        ((SelectMultiClass)activity).returnResult(ids);
    }
  }

  /** The list of the base is the one the search filters. */

  @Override
  protected final ContactListAdapterBase createSearchAdapter()
  {
    // Search results are drawn by SelectMultiListAdapter, which also picks the layouts for the
    // special rows.
    return new SelectMultiListAdapter(this, getActivity());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results other than RESULT_OK go to the base; OK results with any request code other than
    // 4001 are dropped.
    if (resultCode == Activity.RESULT_OK)
      switch (requestCode)
      {
      // 4001 is the code onItemClick uses when it opens the organization picker.
      case 4001:
        if (this.selectedOrgIds == null)
          this.selectedOrgIds = new ArrayList();
        if (this.selectedIds == null)
          this.selectedIds = new ArrayList();

        // Previous organization ids leave selectedIds first, so the picker result replaces the old
        // one instead of adding to it; a missing or empty result leaves no organizations selected.
        for (String id : this.selectedOrgIds)
        {
          if (this.selectedIds.contains(id))
            this.selectedIds.remove(id);
        }
        this.selectedOrgIds.clear();
        if (data == null)
        {
          refreshList();
          return;
        }
        String[] ids = data.getStringArrayExtra("selected_ids_out");
        if ((ids == null) || (ids.length <= 0))
        {
          refreshList();
          return;
        }
        ArrayList idArrayList = new ArrayList();
        Collections.addAll(idArrayList, ids);
        if (idArrayList.isEmpty())
        {
          refreshList();
          return;
        }

        this.selectedOrgIds = idArrayList;
        // Trace: selectedIds [a, o1] and selectedOrgIds [o1] with result [o2, o3] end as
        // selectedIds [a, o2, o3] and selectedOrgIds [o2, o3].
        for (String id : this.selectedOrgIds)
        {
          if (this.selectedIds.contains(id))
            continue;
          this.selectedIds.add(id);
        }

        refreshList();
        return;
      default:
        return;
      }
    else
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v)
  {
    // Both title buttons hide the keyboard before acting, and the base's onClick still runs after
    // either branch and for every other view.
    switch (v.getId())
    {
    case R.id.title_left_btn:
      if (getSearchBar() != null)
        InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
      getActivity().onBackPressed();
      break;
    case R.id.title_right_btn:
      InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
      // When nothing was ever selected, the right button just backs out and returns nothing.
      if (this.selectedIds != null)
        submitSelection();
      else
        getActivity().onBackPressed();
      break;
    }
    super.onClick(v);
  }

  /**
   * Organization ids from the picker or from syncSelectedIds; the adapters read its size for the
   * organization row's count.
   */
  ArrayList<String> selectedOrgIds;
  /**
   * The raw selected_ids_in array, used only to seed selectedIds.
   */
  private String[] initialSelectedIds;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null)
    {
      this.initialSelectedIds = args.getStringArray("selected_ids_in");
      // An empty or missing array leaves selectedIds null, so the right button backs out until
      // something is selected.
      if ((this.initialSelectedIds != null) && (this.initialSelectedIds.length > 0))
      {
        ArrayList idArrayList = new ArrayList();
        Collections.addAll(idArrayList, this.initialSelectedIds);
        this.selectedIds = idArrayList;
      }
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // The id lists are emptied so they are rebuilt from the next load; selectedOrgIds and
    // allSelected are left as they are.
    if (this.selectedIds != null)
      this.selectedIds.clear();
    if (this.checkedIds != null)
      this.checkedIds.clear();
    if (this.allItemIds != null)
      this.allItemIds.clear();
  }

  /**
   * Whether the select-all row is on; updateAllSelected recomputes it from counts, and a click on
   * that row toggles it.
   */
  boolean allSelected;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if ((parent instanceof ListView))
    {
      ListView listView = (ListView)parent;
      int headerViewsCount = listView.getHeaderViewsCount();
      if (parent.getCount() - headerViewsCount < 0)
        return;
    }
    // Special rows are Contacts that are also PriorityItems; plain contacts of types 11 and 2 are
    // toggled, and other rows are ignored.
    Object object = parent.getItemAtPosition(position);
    if ((object instanceof Contact))
    {
      Contact contact = (Contact)object;
      if ((object instanceof PriorityItem))
      {
        // "select all" row
        if (-10006 == contact.getType())
        {
          // Toggling adds every loaded contact id to selectedIds or removes them all, leaving
          // organization ids alone, and makes checkedIds a copy of allItemIds or empty. With
          // allItemIds null, only the flag flips.
          this.allSelected = (!this.allSelected);
          if (this.allItemIds != null)
          {
            if (this.selectedIds == null)
              this.selectedIds = new ArrayList();
            if (this.checkedIds == null)
              this.checkedIds = new ArrayList();
            for (String itemId : this.allItemIds)
            {
              if (this.allSelected)
              {
                if (this.selectedIds.contains(itemId))
                  continue;
                this.selectedIds.add(itemId);
              }
              else
              {
                if (!this.selectedIds.contains(itemId))
                  continue;
                this.selectedIds.remove(itemId);
              }
            }

            if (this.allSelected)
            {
              this.checkedIds.clear();
              this.checkedIds.addAll(this.allItemIds);
            }
            else
            {
              this.checkedIds.clear();
            }
          }
          refreshList();
        }
        // organization picker row
        else if (-10005 == contact.getType())
        {
          String[] initialOrgIds = null;
          // The picker opens with the current organization ids, or null when there are none; its
          // result comes back through onActivityResult with code 4001.
          if ((this.selectedOrgIds != null) && (!this.selectedOrgIds.isEmpty()))
            initialOrgIds = (String[])this.selectedOrgIds.toArray(new String[this.selectedOrgIds.size()]);
          Intent intent = SelectMultiOrg.newSelectIntent(getActivity(), initialOrgIds, getString(R.string.contact_list_item_school_teacher_title));
          startActivityForResult(intent, 4001);
        }
      }
      else if ((11 == contact.getType()) || (2 == contact.getType()))
      {
        String contactId = contact.getContactId();
        if (this.checkedIds == null)
          this.checkedIds = new ArrayList();
        if (this.selectedIds == null)
          this.selectedIds = new ArrayList();
        // A click toggles the id in both lists together: clicking c with checkedIds [a] gives [a,
        // c] and appends c to selectedIds, and clicking c again removes it from both.
        if (this.checkedIds.contains(contactId))
        {
          this.checkedIds.remove(contactId);
          this.selectedIds.remove(contactId);
        }
        else
        {
          this.checkedIds.add(contactId);
          if (!this.selectedIds.contains(contactId))
            this.selectedIds.add(contactId);
        }
        refreshList();
      }
    }
  }

  /**
   * Ids of every loaded contact row of type 11 or 2, without duplicates; onLoadFinished fills it
   * and select-all reads it.
   */
  private ArrayList<String> allItemIds;
  /**
   * Ids of the rows shown as checked; the adapters check a row's box only when its id is here.
   */
  ArrayList<String> checkedIds;

  @Override
  public void onLoadFinished(Loader loader, Object items)
  {
    // Ids are only added, never removed, so repeated loads accumulate; PriorityItem rows and types
    // other than 11 and 2 are skipped.
    if (items != null)
    {
      List resultList = (List)items;
      if (this.allItemIds == null)
        this.allItemIds = new ArrayList();
      if (this.checkedIds == null)
        this.checkedIds = new ArrayList();
      for (Object object : resultList)
      {
        if (!(object instanceof Contact))
          continue;
        if ((object instanceof PriorityItem))
          continue;
        Contact contact = (Contact)object;
        if ((11 != contact.getType()) && (2 != contact.getType()))
          continue;
        String id = contact.getContactId();
        if (!this.allItemIds.contains(id))
          this.allItemIds.add(id);
        // A loaded row becomes checked when its id is already in selectedIds, so incoming or
        // earlier selections show as checked.
        if ((this.selectedIds == null) || (this.selectedIds.isEmpty()) || (!this.selectedIds.contains(id)) || (this.checkedIds.contains(id)))
          continue;
        this.checkedIds.add(id);
      }
    }

    // These run before the base call, so selectedOrgIds and allSelected already reflect this load
    // when the base handles the data.
    syncSelectedIds();
    updateAllSelected();
    super.onLoadFinished(loader, items);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    Bundle args = getArguments();
    String title = null;
    // A missing or empty title falls back to the interim group title string.
    if ((args != null) && (args.containsKey("title")))
      title = args.getString("title");
    ViewUtils.setTitle(view, StringUtils.isEmpty(title) ? getString(R.string.interim_group_title) : title);
    this.okButton = ViewUtils.setRightButton(view, this);
    // Sets the first label, e.g. three incoming ids give the count label with 3.
    updateOkButton();
  }
}
