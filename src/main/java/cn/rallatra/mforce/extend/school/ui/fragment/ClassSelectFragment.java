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

/**
 * Lists class contacts (type 11) to pick from. The "1_1" single-choice mode returns as soon as a
 * row is tapped.
 */
public class ClassSelectFragment extends SelectListFragment<Contact>
{
    public static ClassSelectFragment newInstance(String selectedId, String selectType, boolean displayAll)
    {
        Bundle localBundle = new Bundle();
        localBundle.putString("selected_id", selectedId);
        localBundle.putString("select_type", selectType);
        localBundle.putBoolean("display_all", displayAll);
        ClassSelectFragment localClassSelectFragment = new ClassSelectFragment();
        localClassSelectFragment.setArguments(localBundle);
        return localClassSelectFragment;
    }

    /**
     * Builds the JSON of the checked classes. With no checked-position array, no items are set on
     * the list.
     */
    protected final String buildResult()
    {
        ListView localListView = getListView();
        SelectedItemList localItemList = new SelectedItemList();
        SparseBooleanArray localSparseBooleanArray = localListView.getCheckedItemPositions();
        // Checked positions include header rows, so the header count is subtracted to index into
        // getItems().
        int i = getListView().getHeaderViewsCount();
        if (localSparseBooleanArray != null)
        {
            List localList = getItems();
            ArrayList<SelectedItem> localArrayList = new ArrayList<SelectedItem>();
            int j = 0;
            for (; ; )
            {
                int k = localSparseBooleanArray.size();
                if (j >= k)
                    break;
                // The array can hold entries for positions that are now unchecked, so only true
                // values count.
                boolean bool = localSparseBooleanArray.valueAt(j);
                if (bool)
                {
                    int m = localSparseBooleanArray.keyAt(j);
                    int n = m - i;
                    Contact localContact = (Contact)localList.get(n);
                    SelectedItem localItem = new SelectedItem();
                    localItem.setId(localContact.getContactId());
                    localItem.setName(localContact.getName());
                    localArrayList.add(localItem);
                }
                j += 1;
            }
            localItemList.setItems(localArrayList);
        }
        return localItemList.toJson();
    }

    protected final void finishWithSelection(String selectedId, String selectedText)
    {
        Intent localIntent = new Intent();
        localIntent.putExtra("selected_id", selectedId);
        localIntent.putExtra("selected_text", selectedText);
        finishWithResult(localIntent);
    }

    protected boolean isDisplayAll()
    {
        // False unless the "display_all" argument is present.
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
     * The title shows the contact id and the subtitle shows the name.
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
        ArrayList<Contact> localList;
        // With displayAll, every type-11 contact is listed, sorted by quanPin case-insensitively.
        // The unassigned class's id is passed when it exists and is not empty; otherwise null is
        // passed.
        if (this.displayAll)
        {
            String userId = UserInfo.getInstance().getUserId();
            Contact localContact = SchoolContactManager.getUnassignedClass(getActivity(), userId);
            String[] arrayOfString1 = null;
            if (localContact != null)
            {
                String unassignedId = localContact.getContactId();
                if (!StringUtils.isEmpty(unassignedId))
                {
                    arrayOfString1 = new String[]{unassignedId};
                }
            }
            FragmentActivity localFragmentActivity = getActivity();
            localList = Contact.listByTypeNames(localFragmentActivity, new int[]{11}, arrayOfString1, "quanPin COLLATE NOCASE  ASC", UserInfo.getInstance().getUserId());
        }
        else
        {
            // The current user id is passed for both user arguments.
            FragmentActivity localFragmentActivity = getActivity();
            localList = ContactQuery2.queryContacts(localFragmentActivity, UserInfo.getInstance().getUserId(), 11, UserInfo.getInstance().getUserId());
        }
        return localList;
    }

    /**
     * Search input has no effect on this list.
     */
    protected final void onSearchQuery(String query)
    {
    }

    protected void onAddClicked()
    {
        Intent localIntent = AddClass.newIntent(getActivity());
        // Request code 0 is what onActivityResult checks before reloading.
        startActivityForResult(localIntent, 0);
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
                // A class was added, so the list is reloaded from the store.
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
        Bundle localBundle = getArguments();
        if ((localBundle != null) && (localBundle.containsKey("display_all")))
        {
            // The default true is never used, because the key was checked just above.
            this.displayAll = localBundle.getBoolean("display_all", true);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Returns only in single-choice "1_1" mode. Otherwise a tap does nothing here.
        if ((!this.multiChoice) && ("1_1".equals(this.selectType)))
        {
            int i = getListView().getHeaderViewsCount();
            int j = position - i;
            Contact localContact = (Contact)getItems().get(j);
            finishWithSelection(localContact.getContactId(), localContact.getName());
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.select_class_title);
    }

    private boolean displayAll;
}
