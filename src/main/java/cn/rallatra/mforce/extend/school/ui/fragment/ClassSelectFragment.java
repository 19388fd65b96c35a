/*
 * Lists class contacts for the user to pick, built on the generic SelectListFragment. loadItems
 * picks one of two queries by the display_all argument, and both loadData and a successful return
 * from the add-class screen pass its result to setItems. In single-choice mode with select type
 * "1_1", a tap finishes at once with that class's id and name. Otherwise buildResult turns the
 * checked rows into a JSON SelectedItemList. Both paths subtract the list's header count from a
 * list position to reach the items index.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.ui.AddClass;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.logic.transport.data.SelectedItem;
import cn.rallatra.mforce.logic.transport.data.SelectedItemList;
import cn.rallatra.mforce.ui.fragment.SelectListFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectFragment extends SelectListFragment<Contact>
{
    public static ClassSelectFragment newInstance(String selectedId, String selectType, boolean displayAll)
    {
        Bundle args = new Bundle();
        args.putString("selected_id", selectedId);
        args.putString("select_type", selectType);
        args.putBoolean("display_all", displayAll);
        ClassSelectFragment fragment = new ClassSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: with one header and checked positions {2: true, 3: false, 5: true}, entries 1 and 4
     * of getItems are emitted; false entries are skipped because the array can keep positions that
     * were unchecked.
     */
    protected final String buildResult()
    {
        ListView listView = getListView();
        SelectedItemList selectedList = new SelectedItemList();
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        int i = getListView().getHeaderViewsCount();
        // With no checked-position array, an empty SelectedItemList is still serialized and
        // returned.
        if (checkedPositions != null)
        {
            List contacts = getItems();
            ArrayList<SelectedItem> selectedItems = new ArrayList<SelectedItem>();
            int j = 0;
            for (; ; )
            {
                int k = checkedPositions.size();
                if (j >= k)
                    break;
                boolean bool = checkedPositions.valueAt(j);
                if (bool)
                {
                    int m = checkedPositions.keyAt(j);
                    int n = m - i;
                    Contact contact = (Contact)contacts.get(n);
                    SelectedItem item = new SelectedItem();
                    item.setId(contact.getContactId());
                    item.setName(contact.getName());
                    selectedItems.add(item);
                }
                j += 1;
            }
            selectedList.setItems(selectedItems);
        }
        return selectedList.toJson();
    }

    protected final void finishWithSelection(String selectedId, String selectedText)
    {
        Intent intent = new Intent();
        intent.putExtra("selected_id", selectedId);
        intent.putExtra("selected_text", selectedText);
        finishWithResult(intent);
    }

    protected boolean isDisplayAll()
    {
        return this.displayAll;
    }

    protected String getAddActionTitle()
    {
        return getString(R.string.select_class_action_add);
    }

    protected String getAddTabTitle()
    {
        return getString(R.string.select_class_from_add);
    }

    public String getItemSubtitle(Object item)
    {
        return ((Contact)item).getName();
    }

    /**
     * The title is the contact id and the subtitle the name, the same pair that
     * finishWithSelection and buildResult use.
     */
    protected final String getItemTitle(Object item)
    {
        return ((Contact)item).getContactId();
    }

    protected String getExistingTabTitle()
    {
        return getString(R.string.select_class_from_existed);
    }

    protected void loadData()
    {
        setItems(loadItems());
    }

    protected ArrayList<Contact> loadItems()
    {
        ArrayList<Contact> contacts;
        // In display-all mode the user's unassigned class is excluded when it is found with a
        // non-empty id, and rows sort by quanPin ascending, ignoring case; with no such class,
        // excludedIds stays null.
        if (this.displayAll)
        {
            String userId = UserInfo.getInstance().getUserId();
            Contact unassignedClass = SchoolContactManager.getUnassignedClass(getActivity(), userId);
            String[] excludedIds = null;
            if (unassignedClass != null)
            {
                String unassignedId = unassignedClass.getContactId();
                if (!StringUtils.isEmpty(unassignedId))
                {
                    excludedIds = new String[]{unassignedId};
                }
            }
            FragmentActivity activity = getActivity();
            contacts = Contact.listByTypeNames(activity, new int[]{11}, excludedIds, "quanPin COLLATE NOCASE  ASC", UserInfo.getInstance().getUserId());
        }
        else
        {
            FragmentActivity activity = getActivity();
            // Otherwise ContactQuery2 supplies the type-11 list, with the current user id passed
            // twice.
            contacts = ContactQuery2.queryContacts(activity, UserInfo.getInstance().getUserId(), 11, UserInfo.getInstance().getUserId());
        }
        return contacts;
    }

    /**
     * The search query is ignored for classes.
     */
    protected final void onSearchQuery(String query)
    {
    }

    protected void onAddClicked()
    {
        Intent intent = AddClass.newIntent(getActivity());
        // Request code 0 is matched in onActivityResult to reload the list after the add-class
        // screen returns.
        startActivityForResult(intent, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result other than RESULT_OK goes to the parent unchanged.
        if (resultCode != Activity.RESULT_OK)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            switch (requestCode)
            {
                // Re-runs loadItems so the list reflects a class added there.
                case 0:
                    setItems(loadItems());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // When the argument is absent, displayAll keeps its default false; the true fallback in
        // getBoolean applies only if the stored value is not a boolean.
        if ((args != null) && (args.containsKey("display_all")))
        {
            this.displayAll = args.getBoolean("display_all", true);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // In multi-choice mode, or for any other select type, a tap does nothing here; the
        // selection is read later through buildResult.
        if ((!this.multiChoice) && ("1_1".equals(this.selectType)))
        {
            int i = getListView().getHeaderViewsCount();
            // Example: with one header view, tapping position 3 picks getItems().get(2).
            int j = position - i;
            Contact contact = (Contact)getItems().get(j);
            finishWithSelection(contact.getContactId(), contact.getName());
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.select_class_title);
    }

    /**
     * False unless display_all is supplied; decides which query loadItems runs.
     */
    private boolean displayAll;
}
