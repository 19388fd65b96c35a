package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;

/**
 * The contact list adapter: rows are built per contact type by ContactListAdapterBase
 * (getLayoutForEntry, createItemHolder, createItemView) and bound here. Each layout has its own
 * view type, so a recycled row always fits its contact.
 */
public class BaseContactAdapter extends ContactListAdapterBase {

    static final int TYPE_ENTRY = 1;
    static final int TYPE_GROUP = 2;
    static final int TYPE_ORG = 3;
    static final int TYPE_PERSON = 4;

    private List<String> filterIds;

    public BaseContactAdapter(Context context) {
        super(context);
    }

    /** Rows of these contacts are shown but can't be tapped. */
    public final void setFilterIds(String[] ids) {
        filterIds = ids == null ? null : Arrays.asList(ids);
    }

    @Override
    public boolean isEnabled(int position) {
        return filterIds == null || !filterIds.contains(getEntry(position).getContactId());
    }

    protected final LayoutInflater getLayoutInflater() {
        return getInflater();
    }

    @Override
    public int getItemViewType(int position) {
        int type = getEntry(position).getType();
        if (ContactListHelper.isSpecialId(type)) {
            return TYPE_ENTRY;
        }
        switch (type) {
            case 2:
            case 7:
            case 11:
                return TYPE_GROUP;
            case 6:
                return TYPE_ORG;
            default:
                return TYPE_PERSON;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int viewType) {
        Contact entry = getEntry(position);
        View view = convertView != null ? convertView : createItemView(position, entry, parent);
        Object holder = view.getTag();
        if (ContactListHelper.isSpecialId(entry.getType())) {
            ContactListFragment.bindSingleTextItem((BaseViewHolder) holder, entry);
        } else if (holder instanceof BaseCheckHolder) {
            // Groups show how many members they hold; organisations don't.
            ContactListFragment.bindOrgItem(getContext(), (BaseCheckHolder) holder, entry, entry.getType() != 6);
        } else if (holder instanceof PersonItemHolder) {
            ContactListFragment.bindPersonItem((PersonItemHolder) holder, entry);
        }
        return view;
    }
}
