/*
 * Main-list adapter for ContactDetailFragment that adds a vip badge to type-13 contact rows.
 * createItemHolder picks the holder class by contact type. createItemView finds the badge view
 * once per created type-13 row. getView sets the badge from the owner's vipLevels map on every
 * bind. Other types keep the base class's layout and binding.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.BaseContactAdapter;
import cn.rallatra.mforce.ui.fragment.ItemHolder;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;

public final class ContactDetailListAdapter extends BaseContactAdapter {

    /**
     * The fragment whose public vipLevels field supplies the badge data.
     */
    final ContactDetailFragment owner;

    public ContactDetailListAdapter(ContactDetailFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected int getLayoutForEntry(Contact contact) {
        int layoutId;
        switch (contact.getType()) {
            // Type 13 rows use the vcard person layout, where createItemView finds the widget_vip
            // view.
            case 13:
                layoutId = R.layout.contact_list_vcard_person_item;
                break;
            default:
                layoutId = super.getLayoutForEntry(contact);
                break;
        }

        return layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int type) {
        // The base class binds the row first. The code below only adjusts vipIcon on top of that.
        View view = super.getView(position, convertView, parent, type);

        Contact contact = getEntry(position);
        final ContactItemHolder holder;
        switch (contact.getType()) {
            case 13:
                holder = (ContactItemHolder) view.getTag();

                final HashMap<String, String> vipLevels = owner.vipLevels;
                // Every path sets the badge's visibility, so a recycled row cannot keep a badge
                // from an earlier contact. A missing map, an empty map or an empty id hides it.
                if (vipLevels != null && !vipLevels.isEmpty()) {
                    final String contactId = contact.getContactId();
                    if (StringUtils.isEmpty(contactId)) {
                        holder.vipIcon.setVisibility(View.GONE);
                    } else {
                        if (vipLevels.containsKey(contactId)) {
                            final String level = vipLevels.get(contactId);
                            // Level "1" shows ic_vip_2 and "2" shows ic_vip_1. Any other value,
                            // null included, hides the badge; for example, {"c9": "2"} gives
                            // contact c9 the ic_vip_1 icon.
                            if ("1".equals(level)) {
                                holder.vipIcon.setImageResource(R.drawable.ic_vip_2);
                                holder.vipIcon.setVisibility(View.VISIBLE);
                            } else if ("2".equals(level)) {
                                holder.vipIcon.setImageResource(R.drawable.ic_vip_1);
                                holder.vipIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.vipIcon.setVisibility(View.GONE);
                            }
                        } else {
                            holder.vipIcon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }
                break;
        }

        return view;
    }

    @Override
    protected View createItemView(int position, Contact contact, ViewGroup parent) {
        View view = super.createItemView(position, contact, parent);
        getContext();

        Object tag = null;

        switch (contact.getType()) {
            case 13:
                // Relies on the view's tag being the holder from createItemHolder. Type 13 is not
                // among the simple-holder types, so the tag is a ContactItemHolder.
                tag = view.getTag();
                ContactItemHolder holder = (ContactItemHolder) tag;
                holder.vipIcon = (ImageView) view.findViewById(R.id.widget_vip);
                break;
            default:
                // Do nothing.
                break;
        }

        return view;
    }

    @Override
    protected Object createItemHolder(Contact contact) {
        ItemHolder holder = null;
        // Types 2, 6, 7 and 11 get the check-style holder, which has no vipIcon. Every other type,
        // 13 included, gets ContactItemHolder.
        switch (contact.getType()) {
            case 2:
            case 6:
            case 7:
            case 11:
                holder = new ContactSimpleItemHolder();
                break;
            default:
                holder = new ContactItemHolder();
                break;
        }

        return holder;
    }

}
