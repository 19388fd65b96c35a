/*
 * Turns grid member actions into navigation for the delegate fragment. Action 0 opens the
 * parent-delegate picker for the fragment's contact with request code 3054, whose result the
 * fragment's onActivityResult handles. Action 2 opens the tapped contact's info page, and every
 * action returns false.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.extend.school.ui.SelectParentDelegate;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

public final class ParentDelegateGridListener implements MemberGridListener {
    final ParentCommitteeDelegateFragment fragment;

    public ParentDelegateGridListener(ParentCommitteeDelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMemberAction(MemberGridView gridView, int action, View view, Object item) {
        switch (action) {
            case 0:
                this.fragment.getActivity();
                this.fragment.startActivityForResult(SelectParentDelegate.newParentIntent(this.fragment.getActivity(), this.fragment.contactId, this.fragment.contactName), 3054);
                return false;
            case 2:
                // The item is cast without a check, so action 2 expects a Contact.
                Contact contact = (Contact) item;
                this.fragment.startActivity(ContactInfo.newIntent(this.fragment.getActivity(), contact.getType(), contact.getContactId(), contact.getName(), contact.getAvatar(), true));
            default:
                return false;
        }
    }
}
