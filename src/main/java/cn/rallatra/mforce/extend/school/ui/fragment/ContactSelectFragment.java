/*
 * Multi-select list of the contacts listed under a parent id with type 13, with the current user
 * placed first or appended. Each query rebuilds selectedIds from the listed contacts. Action 0
 * hands those ids to the contact-or-group picker with code 3001 as request 1, and action 2 opens
 * the tapped contact's info page. onCreate creates selectedIds before any query can use it, since
 * queryContacts clears it.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactOrGroupList;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;

import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class ContactSelectFragment extends BaseContactListFragment {
    
    private ArrayList<String> selectedIds;
    
    /**
     * Packs the parent id, parent name and read-only flag into the arguments under contact_id,
     * contact_name and read_only.
     */
    public static ContactSelectFragment newInstance(String parentId,
            String parentName, boolean readOnly) {
        Bundle args = new Bundle();
        args.putString("contact_id", parentId);
        args.putString("contact_name", parentName);
        args.putBoolean("read_only", readOnly);
        ContactSelectFragment fragment = new ContactSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadContacts() {
        // The parent id serves as the query. The scroll reset is posted, so it runs later on the
        // UI thread's message queue rather than inside this call.
        this.onQueryChanged(this.getParentId());
        contentView.post(new ScrollToTopTask(this));
    }

    @Override
    protected final void onQueryChanged(String query) {
        super.onQueryChanged(query);
        // Every new query sends the list back to its first row.
        contentView.setSelection(0);
    }

    @Override
    protected boolean onItemAction(int action, Object data) {
        switch (action) {
        case 0:
            this.startActivityForResult(SelectContactOrGroupList.newMessageIntent(this.getActivity(), 
                    this.selectedIds.toArray(new String[this.selectedIds.size()]), 
                    "3001"), 1);
            break;
        case 2: {
            Contact contact = (Contact) data;
            String parentId = contact.getContactId();
            int type = contact.getType();
            this.startActivity(ContactInfo.newIntent(this.getActivity(), type, parentId, contact.getName(),
                    contact.getAvatar() , this.readOnly));
            break;
        }
        default:
            break;
        }
        // Returns true for every action, including the ones it ignores.
        return true;
    }

    @Override
    protected ArrayList<Contact> queryContacts(String query) {
        final String userId = UserInfo.getInstance().getUserId();
        final ArrayList<Contact> contacts = Contact.listByParentAndType(this.getActivity(), query, userId, 13);
        // has records whether the current user was among the listed contacts. If not, the user is
        // looked up and appended at the end, and that id is not added to selectedIds.
        boolean has = false;
        this.selectedIds.clear();
        // The loop runs over a copy, so the current user can be moved within the list while
        // every contact's id is still collected.
        for (Contact contact : new ArrayList<Contact>(contacts)) {
            String contactId = contact.getContactId();
            if(userId.equals(contactId)) {
                has = true;
            }
            this.selectedIds.add(contact.getContactId());
            // move the current user to the top of the list
            if(StringUtils.isEqual(contactId, userId)){
                // Example: with [A, U, B] where U is the current user, selectedIds becomes [A, U,
                // B] and the list becomes [U, A, B].
                contacts.remove(contact);
                contacts.add(0, contact);
            }
        }
        if(!has) {
            Contact me = Contact.findById(this.getActivity(), userId, userId);
            if(me != null){
                contacts.add(me);
            }
        }

        return contacts;
    }

    /** The list part is R.id.scroll, which ScrollToTopTask takes back to the top. */
    @Override
    protected int getLayoutResId() {
        return R.layout.parent_contact_list;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.selectedIds = new ArrayList<String>();
    }
    
}
