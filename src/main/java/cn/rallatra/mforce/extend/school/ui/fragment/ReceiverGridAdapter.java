/*
 * Fills each grid cell with its contact's avatar and name, using an empty name when the contact
 * has none. Null items are skipped and their cells are left unbound.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.widget.base.grid.GridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

public final class ReceiverGridAdapter extends GridItemAdapter<Contact> {
    @Override
    protected void onBindItem(GridViewHolder gridViewHolder, int i) {
        Contact item = getItem(i);
        if (item != null) {
            gridViewHolder.avatarView.setContact(item.getType(), item.getContactId(), item.getAvatar());
            String name = item.getName();
            if (name == null) {
                name = "";
            }
            gridViewHolder.nameView.setText(name);
        }
    }
}
