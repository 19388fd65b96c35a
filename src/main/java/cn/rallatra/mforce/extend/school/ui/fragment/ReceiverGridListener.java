/*
 * Translates grid member actions for ReceiverSelectFragment into activities. Action 0 opens a
 * contact picker with request code 0, and action 2 opens the tapped contact's info page. Every
 * action returns false.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

public final class ReceiverGridListener implements MemberGridListener {
    final ReceiverSelectFragment fragment;

    public ReceiverGridListener(ReceiverSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMemberAction(MemberGridView gridView, int action, View view, Object item) {
        switch (action) {
            case 0:
                // With no current receivers a plain picker opens. Otherwise the ids of all current
                // receivers go to the filtered picker; for example, two receivers give a
                // two-element id array.
                if ((this.fragment.contacts == null) || (this.fragment.contacts.isEmpty())) {
                    this.fragment.startActivityForResult(SelectContactList.newPickerIntent(this.fragment.getActivity()), 0);
                    return false;
                }
                int i = this.fragment.contacts.size();
                String[] contactIds = new String[i];
                for (int j = 0; j < i; j++) {
                    contactIds[j] = ((Contact) this.fragment.contacts.get(j)).getContactId();
                }
                this.fragment.startActivityForResult(SelectContactList.newFilteredPickerIntent(this.fragment.getActivity(), contactIds), 0);
                return false;
            case 2:
                Contact contact = (Contact) item;
                int type = contact.getType();
                // A contact type of 0 is shown as type 1; other types pass through unchanged.
                if (type == 0) {
                    type = 1;
                }
                this.fragment.startActivity(ContactInfo.newIntent(this.fragment.getActivity(), type, contact.getContactId(), contact.getName(), contact.getAvatar(), true));
            default:
                return false;
        }
    }

}
