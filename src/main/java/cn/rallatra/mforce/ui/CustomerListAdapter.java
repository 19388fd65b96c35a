/*
 * Adapter that ContactListFragment2 uses for the full list; it matches ContactListAdapter except
 * in two places. getView checks every row's entry type regardless of view type. Type-13 rows
 * report view type 5 instead of 6. Type-13 rows get the vcard layout and a ContactViewHolder whose
 * vip icon is set at each bind from the fragment's vipLevels. Loader 2 deliveries in the fragment
 * notify this adapter, which redraws those icons.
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
 * CustomerListAdapter类
 * 
 */
public final class CustomerListAdapter extends BaseContactAdapter {
    /**
     * Read only for vipLevels, which is null until the vip loader delivers and stays null for
     * roles other than 12 and 13.
     */
    final ContactListFragment2 fragment;

	/**
     * 创建CustomerListAdapter实例
     * 
     * @param context 创建Adapter的Context
     */
    public CustomerListAdapter(final ContactListFragment2 fragment, Context context) {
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
        // There is no view-type check here, so getEntry runs for every row.
        final Contact entry = getEntry(position);
        switch (entry.getType()) {
        case 13:
            // The tag is the holder whose vipIcon createItemView filled for type-13 items.
            final ContactViewHolder holder = (ContactViewHolder)view.getTag();
            if (holder.vipIcon != null) {
                // Every path sets the visibility, because recycled views keep the last icon. Level
                // "1" shows ic_vip_2, "2" shows ic_vip_1, and anything else hides the icon.
                // Example: an id missing from the map gives GONE.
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
                return 5;
            }
        }
        return super.getItemViewType(position);
    }
}
