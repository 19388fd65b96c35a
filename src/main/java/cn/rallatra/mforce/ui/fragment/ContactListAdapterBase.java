package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * Chooses a row layout and holder per contact type. getLayoutForEntry, createItemHolder and
 * createItemView must map each type the same way, because the inflate helpers cast the holder.
 */
public abstract class ContactListAdapterBase extends BaseListAdapter2
{
    private LayoutInflater inflater;
    private boolean largePadding;
    private boolean showDivider;
    private List data;
    private Context context;

    public ContactListAdapterBase(final Context context) {
        // Dividers are shown unless setShowDivider turns them off.
        this.showDivider = true;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getDividerDrawable(final int n, final boolean b) {
        int divider;

        if (b) {
            divider = R.drawable.bg_contact_list_item_divider;
        } else {
            divider = R.drawable.bg_pref_item_divider_none;
        }

        return divider;
    }

    protected int getLayoutForEntry(final Contact entry) {
        int v = 0;

        // Special ids are checked before the type switch, so they always get the entry layout.
        if (ContactListHelper.isSpecialId(entry.getType())) {
            v = R.layout.contact_list_entry_item;
        } else {
            switch (entry.getType()) {
                default: {
                    if (this.largePadding) {
                        v = R.layout.contact_list_person_item_large_padding_right;
                    } else {
                        v = R.layout.contact_list_person_item;
                    }

                    break;
                }

                case 2:
                case 7:
                case 11: {
                    v = R.layout.contact_list_single_text_item_with_count;
                    break;
                }

                // Type 6 still gets a BaseCheckHolder. Its layout may have no count view, which
                // bindOrgItem tolerates.
                case 6: {
                    v = R.layout.contact_list_single_text_item;
                    break;
                }
            }
        }

        return v;
    }

    protected final Context getContext() {
        return this.context;
    }

    protected View createItemView(final int position, final Contact contact,
            final ViewGroup viewGroup) {
        View view = null;
        final int contactType = contact.getType();

        if (ContactListHelper.isSpecialId(contactType)) {
            final BaseViewHolder createItemHolder = (BaseViewHolder)this.createItemHolder(contact);
            view = ContactListFragment.inflateSingleTextItem(this.inflater,
                    this.getLayoutForEntry(contact), createItemHolder, viewGroup);
        } else {
            switch (contactType) {
                default: {
                    final PersonItemHolder createItemHolder3 = (PersonItemHolder)this
                            .createItemHolder(contact);
                    view = ContactListFragment.inflatePersonItem(this.inflater,
                            this.getLayoutForEntry(contact), createItemHolder3, viewGroup);
                    break;
                }

                case 2:
                case 6:
                case 7:
                case 11:
                {

                    final BaseCheckHolder createItemHolder2 = (BaseCheckHolder)this
                            .createItemHolder(contact);
                    view = ContactListFragment.inflateOrgItem(this.inflater,
                            this.getLayoutForEntry(contact), createItemHolder2, viewGroup);
                    break;
                }
            }
        }

        return view;
    }

    public final void setData(final List data) {
        this.data = data;
    }

    public final void setShowDivider(final boolean showDivider) {
        this.showDivider = showDivider;
    }

    protected final Contact getEntry(final int position) {
        return (Contact)this.getItem(position);
    }

    protected Object createItemHolder(Contact contact) {
        Object holder = null;
        final int contactType = contact.getType();

        if (ContactListHelper.isSpecialId(contactType)) {
            holder = new BaseViewHolder();
        } else {
            switch (contactType) {
                default: {
                    holder = new PersonItemHolder();
                    break;
                }

                case 2:
                case 6:
                case 7:
                case 11:
                {
                    holder = new BaseCheckHolder();
                    break;
                }
            }
        }

        return holder;
    }

    protected final List getData() {
        return this.data;
    }

    public final void setLargePadding(final boolean largePadding) {
        this.largePadding = largePadding;
    }

    public final boolean isShowDivider() {
        return this.showDivider;
    }

    protected final LayoutInflater getInflater() {
        return this.inflater;
    }

    @Override
    public int getCount() {
        return (this.data != null) ? this.data.size() : 0;
    }

    @Override
    public Object getItem(final int n) {
        // Throws if no data is set. getCount returns 0 in that case, so the list does not call
        // this.
        return this.data.get(n);
    }

    @Override
    public long getItemId(final int n) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }
}
