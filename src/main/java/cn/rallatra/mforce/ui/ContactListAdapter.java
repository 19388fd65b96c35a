/*
 * Adapter that ContactListFragment2 uses for search results. Type-13 entries get their own layout,
 * view type 6 and a ContactViewHolder whose vip icon is found once in createItemView. On each
 * bind, getView sets that icon from the fragment's vipLevels map, keyed by contact id. The map is
 * read at bind time, so a data-set notification after the map changes refreshes the icons. Other
 * types keep the base layouts and view types.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.BaseContactAdapter;
import cn.rallatra.mforce.ui.fragment.ItemHolder;
import cn.ixdevan.sxyf.R;

/**
 * ContactListAdapter类
 * 
 */
public final class ContactListAdapter extends BaseContactAdapter {
    /**
     * Read only for its vipLevels map, which stays null until the fragment's vip loader delivers.
     */
    final ContactListFragment2 fragment;

    /**
     * 创建ContactListAdapter实例
     * 
     * @param context 创建Adapter的Context
     */
    public ContactListAdapter(final ContactListFragment2 fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected final int getLayoutForEntry(final Contact entry) {
        int layoutResource;
        switch (entry.getType()) {
        case 13:
            layoutResource = R.layout.contact_list_vcard_person_item;
            break;
        default:
            layoutResource = super.getLayoutForEntry(entry);
            break;
        }
        return layoutResource;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        final View view = super.getView(position, convertView, parent, viewType);
        // Rows of view type 0 are left exactly as the base class built them.
        if (viewType != 0) {
            final Contact entry = getEntry(position);
            switch (entry.getType()) {
            case 13:
                // The tag is the holder whose vipIcon createItemView filled for type-13 items.
                final ContactViewHolder holder = (ContactViewHolder)view.getTag();
                if (holder.vipIcon != null) {
                    // Recycled views keep the last icon, so every path sets the visibility. Level
                    // "1" shows ic_vip_2, level "2" shows ic_vip_1, and any other level, an
                    // unknown or empty id, or an empty map hides the icon. Example: with map
                    // {"s1":"2"}, the contact with id "s1" shows ic_vip_1.
                    if (fragment.vipLevels != null && !fragment.vipLevels.isEmpty()) {
                        String storeId = entry.getContactId();
                        if (!StringUtils.isEmpty(storeId)) {
                            if (fragment.vipLevels.containsKey(storeId)) {
                                String vipLevel = fragment.vipLevels.get(storeId);
                                if ("1".equals(vipLevel)) {
                                    holder.vipIcon.setImageResource(R.drawable.ic_vip_2);
                                    holder.vipIcon.setVisibility(View.VISIBLE);
                                    return view;
                                } else if ("2".equals(vipLevel)) {
                                    holder.vipIcon.setImageResource(R.drawable.ic_vip_1);
                                    holder.vipIcon.setVisibility(View.VISIBLE);
                                    return view;
                                }
                            }
                        }
                        holder.vipIcon.setVisibility(View.GONE);
                    } else {
                        holder.vipIcon.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
            }
        }
        return view;
    }

    @Override
    protected final View createItemView(final int position, final Contact entry, final ViewGroup parent) {
        View item = super.createItemView(position, entry, parent);
        getLayoutInflater();
        switch (entry.getType()) {
        case 13:
            ((ContactViewHolder) item.getTag()).vipIcon = (ImageView) item.findViewById(R.id.widget_vip);
            break;
        default:
            break;
        }

        return item;
    }

    @Override
    protected final Object createItemHolder(Contact entry) {
        // Special ids keep the base class's holder.
        if (ContactListHelper.isSpecialId(entry.getType())) {
            return super.createItemHolder(entry);
        }

        ItemHolder holder;
        switch (entry.getType()) {
        case 2:
        case 6:
        case 7:
        case 11:
            holder = new ContactCardHolder();
            break;
        default:
            holder = new ContactViewHolder();
            break;
        }
        return holder;
    }

    @Override
    public final int getItemViewType(final int position) {
        final Object o = getItem(position);
        if (o instanceof Contact) {
            final int type = ((Contact) o).getType();
            if (
                    13 == type
                    ) {
                return 6;
            }
        }
        return super.getItemViewType(position);
    }
}
