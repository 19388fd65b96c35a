package cn.rallatra.mforce.widget.base.grid;

import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;

/**
 * A grid of contacts: avatar and name.
 */
public class BaseGridAdapter extends GridItemAdapter<Contact> {

    public void setContacts(ArrayList<Contact> contacts) {
        setData(contacts);
    }

    public ArrayList<Contact> getContacts() {
        return new ArrayList<Contact>(getData());
    }

    public Contact getContactAt(int position) {
        return getItem(position);
    }

    public int getContactCount() {
        return getCount();
    }

    @Override
    protected void onBindItem(GridViewHolder holder, int position) {
        Contact contact = getItem(position);
        holder.avatarView.setContact(contact.getType(), contact.getContactId(), contact.getAvatar());
        holder.nameView.setText(contact.getName() != null ? contact.getName() : "");
    }
}
