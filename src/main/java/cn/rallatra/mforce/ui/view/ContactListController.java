/*
 * Drives a single-choice ListView of CategoryEntry records for one owner and organization. reload
 * queries the store, optionally with a keyword, and keeps the default entry (cgId "0") at the
 * start or the end. Header and footer views added here shift list positions, so checkItem scans
 * only the rows between them and the context menu resolves positions through the ListView.
 * Choosing edit in the context menu hands the selected entry to the ContactListListener; the
 * default entry never gets a menu.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContactListController
        implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
    private Context context;
    private ContactListAdapter adapter;
    private String orgId;
    private String ownerId;
    private String keyword;
    /**
     * May be null; onMenuItemClick then reports the click as unhandled.
     */
    ContactListListener listener;

    /**
     * Entry whose context menu was opened last, kept so the edit click knows which entry to pass
     * on.
     */
    private CategoryEntry selectedItem;
    private ListView listView;

    /**
     * placeDefaultLast puts the "0" entry at the end instead of the start; hasDefaultItem is set
     * to true in the constructor, so an unfiltered list always ends up with a default row named
     * defaultItemName.
     */
    private boolean placeDefaultLast;
    private boolean hasDefaultItem;
    private String defaultItemName;

    public ContactListController(Context context, ListView listView, String ownerId,
                                 String orgId, boolean placeDefaultLast, String defaultItemName) {
        this.context = context;
        this.listView = listView;
        this.ownerId = ownerId;
        this.orgId = orgId;

        this.hasDefaultItem = true;
        this.placeDefaultLast = placeDefaultLast;
        this.defaultItemName = defaultItemName;

        listView.setItemsCanFocus(true);
        // 1 is ListView.CHOICE_MODE_SINGLE, so at most one row is checked at a time.
        listView.setChoiceMode(1);
    }

    public void enableContextMenu()
    {
        listView.setOnCreateContextMenuListener(this);
    }

    public void setupListView(LayoutInflater inflater)
    {
        ViewUtils.setListDivider(inflater, listView);
    }

    public void addHeaderTip(LayoutInflater inflater, String title)
    {
        View tipView = inflater.inflate(R.layout.pref_list_tip, listView, false);

        TextView titleView = (TextView) tipView.findViewById(R.id.text);
        titleView.setText(title);

        listView.addHeaderView(tipView, null, false);
    }

    public void setListener(ContactListListener listener)
    {
        this.listener = listener;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public void addFooterButton(LayoutInflater inflater, String label)
    {
        View addButton = inflater.inflate(R.layout.list_button_item, listView, false);

        addButton.findViewById(R.id.item).setOnClickListener(new AddButtonClickListener(this));

        // A null or empty label falls back to the default add title string.
        if (StringUtils.isEmpty(label))
        {
            label = this.context.getString(R.string.select_category_list_add_title);
        }
        TextView addTitle = (TextView) addButton.findViewById(R.id.key);
        addTitle.setText(label);

        // Added as a non-selectable footer, so checkItem's scan stops before it.
        listView.addFooterView(addButton, null, false);
    }

    /**
     * Clears the check, then checks the first data row whose cgId equals the given id. If nothing
     * matches, the first data row is checked; with no data rows nothing is checked. Example: one
     * header, three entries and one footer give count 5, start 1, end 4, so rows 1 to 3 are
     * scanned.
     */
    public void checkItem(String cgId)
    {
        listView.clearChoices();
        int count = listView.getCount();
        int start = listView.getHeaderViewsCount();

        int end = count - listView.getFooterViewsCount();

        for (int i = start; i < end; i++)
        {
            CategoryEntry categoryEntry = (CategoryEntry) listView.getItemAtPosition(i);

            if ((categoryEntry != null) && (StringUtils.isEqual(cgId, categoryEntry.getCgId())))
            {
                listView.setItemChecked(i, true);

                return;
            }
        }

        if (end - start > 0)
        {
            listView.setItemChecked(start, true);
        }
    }

    public boolean isEditAllowed()
    {
        return UserRole.hasEditPermission(this.context, this.orgId);
    }

    public void reload()
    {
        // A non-empty keyword selects the query that takes it; both queries are given "cTime".
        ArrayList categoryEntryList;
        if (!StringUtils.isEmpty(keyword))
        {
            categoryEntryList = CategoryEntry.listByTypeAppUser(this.context, this.keyword, this.ownerId, this.orgId, "cTime");
        }
        else
        {
            categoryEntryList = CategoryEntry.listByAppUserOrder(this.context, this.ownerId, this.orgId, "cTime");
        }

        boolean defItemPlaced = false;
        if ((categoryEntryList != null) && (!categoryEntryList.isEmpty()))
        {
            // Moves the stored "0" entry to the start or end, then breaks at once, because using
            // the iterator again after the list changed would throw
            // ConcurrentModificationException.
            Iterator it = categoryEntryList.iterator();
            do
            {
                if (!it.hasNext()) break;
                CategoryEntry categoryEntry = (CategoryEntry) it.next();
                if ("0".equals(categoryEntry.getCgId())) {
                    defItemPlaced = true;
                    categoryEntryList.remove(categoryEntry);

                    if (!this.placeDefaultLast)
                    {
                        categoryEntryList.add(0, categoryEntry);
                    }
                    else
                    {
                        categoryEntryList.add(categoryEntryList.size(), categoryEntry);
                    }
                    break;
                }
            }
            while (true);
        }

        // A default row is added only when the store returned none and no keyword is set, so
        // keyword results never gain one. A null result is replaced by a new list so the row can
        // still be added.
        if ((!defItemPlaced) && (this.hasDefaultItem) && (StringUtils.isEmpty(this.keyword)))
        {
            if (categoryEntryList == null) categoryEntryList = new ArrayList();

            CategoryEntry categoryEntry = new CategoryEntry();
            categoryEntry.setCgId("0");
            categoryEntry.setName(this.defaultItemName);

            if (!this.placeDefaultLast)
            {
                categoryEntryList.add(0, categoryEntry);
            }
            else
            {
                categoryEntryList.add(categoryEntryList.size(), categoryEntry);
            }
        }

        // The first reload creates and attaches the adapter; later reloads reuse it, swap its data
        // and notify.
        if (this.adapter == null)
        {
            this.adapter = new ContactListAdapter(this.context);
            this.adapter.setData(categoryEntryList);
            this.listView.setAdapter(this.adapter);
        }
        else
        {
            this.adapter.setData(categoryEntryList);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The menu position counts headers, so the ListView rather than the adapter resolves it.
     * Headers and footers give a null item, and they and the default entry get no menu.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

        CategoryEntry categoryEntry = (CategoryEntry) this.listView.getItemAtPosition(adapterMenuInfo.position);

        if ((categoryEntry == null) || ("0".equals(categoryEntry.getCgId()))) return;

        this.selectedItem = categoryEntry;

        menu.setHeaderTitle(R.string.options_dialog_title);

        MenuItem miEditItem = menu.add(R.string.edit);

        miEditItem.setOnMenuItemClickListener(this);
    }

    /**
     * Returns false when no entry is selected or no listener is set; otherwise calls onEditItem,
     * ignores its result and returns true.
     */
    public boolean onMenuItemClick(MenuItem item)
    {
        if (this.selectedItem == null) return false;

        if (this.listener != null)
        {
            this.listener.onEditItem(this.selectedItem);
            return true;
        }

        return false;
    }
}
