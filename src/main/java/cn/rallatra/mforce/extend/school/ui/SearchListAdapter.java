/*
 * Supplies the rows for search results, using the same layouts, dividers and holder setup as
 * ContactListAdapter. Unlike that adapter, its getView binds the checked state and the VIP badge
 * for every row, whatever value deep has. The owning fragment's selectedIds and vipLevels decide
 * what each row shows.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.BaseContactAdapter;
import cn.ixdevan.sxyf.R;

public final class SearchListAdapter extends BaseContactAdapter {

    final ContactSelectFragment owner;
    private View.OnClickListener clickListener;

    public SearchListAdapter(ContactSelectFragment owner, Context context, View.OnClickListener clickListener) {
        super(context);
        this.owner = owner;
        this.clickListener = clickListener;
    }

    @Override
    protected int getDividerDrawable(int position, boolean nextIsEntry) {
        // The check-list divider appears only when the next row is an entry.
        return nextIsEntry ? R.drawable.bg_check_contact_list_item_divider : R.drawable.bg_contact_list_item_divider_none;
    }

    @Override
    protected int getLayoutForEntry(Contact entry) {
        int id;
        int entType = entry.getType();

        // -10006 takes the select-all layout and other special types take the class entry layout.
        // Type 13 has its own layout; every other type uses the base choice.
        if (ContactListHelper.isSpecialId(entType)) {

            if ((-10006 == entType)) {
                id = R.layout.contact_list_select_all;
            } else {
                id = R.layout.class_contact_list_entry_item;
            }

        } else {
            switch (entType) {
                case 13:
                    id = R.layout.contact_list_vcard_person_item;
                    break;

                default:
                    id = super.getLayoutForEntry(entry);
                    break;
            }
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int deep) {
        View view = super.getView(position, convertView, parent, deep);

        // Binds on every call so that the check marks stay in step with selectedIds while the user
        // is searching.
        ContactSelectFragment.bindItemState(owner, getEntry(position), view);

        return view;
    }

    @Override
    protected View createItemView(int position, Contact entry, ViewGroup parent) {
        View view = super.createItemView(position, entry, parent);
        getContext();
        View.OnClickListener listener = clickListener;
        // Fills the holder fields that bindItemState reads without a null check.
        ContactSelectFragment.initItemViews(entry, view);
        return view;
    }

    @Override
    protected Object createItemHolder(Contact entry) {
        // Every contact type gets a ContactViewHolder.
        return ContactSelectFragment.newItemHolder(entry);
    }
}
