/*
 * Shows a list of GroupMember rows in a member grid. getView reuses the holder tagged on a
 * recycled row, then binds the member's icon, using the type code mapped through AnswerCache, and
 * the member's name, with a null name shown as empty. setContacts hands in the list and clear
 * drops it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.GroupMember;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.ixdevan.sxyf.R;

import java.util.List;

final class ContactGridAdapter extends MemberGridAdapter
{
    /**
     * Null until setContacts is called and again after clear; getCount treats null as zero rows.
     */
    private List<GroupMember> contacts;

    public ContactGridAdapter() {
    }

    private GroupMember getContact(int position) {
        return this.contacts.get(position);
    }

    @Override
    public final int getCount() {
        return (this.contacts == null) ? 0 : this.contacts.size();
    }

    @Override
    public final View getView(final View v, final LayoutInflater layoutInflater,
            final ViewGroup viewGroup,
            final int position) {
        View newView = null;
        ContactGridHolder viewHolder = null;

        // A new row stores its holder as its tag, so when the row comes back as v the findViewById
        // lookups are skipped.
        if (v == null) {
            newView = layoutInflater.inflate(R.layout.widget_contact_grid_item, viewGroup, false);

            viewHolder = new ContactGridHolder((byte) 0);
            newView.setTag(viewHolder);

            viewHolder.icon = ((ContactIcon)newView.findViewById(R.id.icon));
            viewHolder.nameView = ((TextView)newView.findViewById(R.id.name));
        } else {
            newView = v;
            viewHolder = (ContactGridHolder)v.getTag();
        }

        GroupMember contact = this.getContact(position);
        int contactType = AnswerCache.toContactType(contact.getTypeCode());
        viewHolder.icon.setContact(contactType, contact.getContactId(),
                contact.getAvatar());

        TextView nameView = viewHolder.nameView;
        String name = contact.getName();

        if (name == null) {
            name = "";
        }

        nameView.setText(name);

        return newView;
    }

    @Override
    public final Object getItem(int position) {
        return this.getContact(position);
    }

    /**
     * The list held before is emptied before the new one replaces it, so a caller must not keep
     * using a list it handed in earlier. Passing the same list twice empties it first and leaves
     * zero rows.
     */
    public final void setContacts(List<GroupMember> list) {
        if (this.contacts != null) {
            this.contacts.clear();
        }

        this.contacts = list;
    }

    public final void clear() {
        if (this.contacts != null) {
            this.contacts.clear();
        }

        this.contacts = null;
    }
}
