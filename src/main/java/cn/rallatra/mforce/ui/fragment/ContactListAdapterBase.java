/*
 * A base list adapter for contact rows that picks a layout, a view holder and an inflate helper
 * from each row's contact type. It also answers section lookups from a SectionIndex that the
 * loader may put at the head of its data. The three type switches must agree: special ids get a
 * single text row, types 2, 6, 7 and 11 an org row with a check box, and every other type a person
 * row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.ixdevan.sxyf.R;

import java.util.List;

public abstract class ContactListAdapterBase extends BaseListAdapter2 implements SectionIndexer
{
    private SectionIndex sectionIndex;
    private LayoutInflater inflater;
    /**
     * Set by the list fragment when bit 0x2 of its list mode is on. Only person rows use the large
     * padding layout.
     */
    private boolean largePadding;
    /**
     * True from the constructor until setShowDivider changes it.
     */
    private boolean showDivider;
    private List data;
    private Context context;

    public ContactListAdapterBase(final Context context) {
        this.showDivider = true;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only the flag picks the drawable; the position n is not used.
     */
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

    /**
     * Special ids are checked first, so a special type never reaches the switch. Example: type 7
     * gets the single text layout with a count, type 6 the one without a count, and type 13 the
     * person layout.
     */
    protected int getLayoutForEntry(final Contact entry) {
        int v = 0;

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

    /**
     * The holder is created first and cast to the class that the matching inflate helper expects.
     * An override of createItemHolder must return that same class for each type, or the cast
     * fails. Type 6 rows also go through inflateOrgItem, so their layout root must be a
     * CheckableLayout.
     */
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

    /**
     * A contact loader that builds sections puts their SectionIndex first in its list: the index
     * is kept for the index bar and the contacts after it are the rows.
     */
    public final void setData(final List data) {
        // Example: [index, A, B] gives getCount 2, with A at position 0. The rows are a subList
        // view of the loader's list, so they follow its later changes. A null, empty or unindexed
        // list is kept whole.
        if (data != null && !data.isEmpty() && data.get(0) instanceof SectionIndex) {
            this.sectionIndex = (SectionIndex) data.get(0);
            this.data = data.subList(1, data.size());
        } else {
            this.sectionIndex = null;
            this.data = data;
        }
    }

    /** The sections of the rows, null when the loader built none. */
    public final SectionIndex getSectionIndex() {
        return this.sectionIndex;
    }

    @Override
    public Object[] getSections() {
        // Without an index the bar gets no sections and every lookup returns 0.
        return this.sectionIndex != null ? this.sectionIndex.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(final int section) {
        return this.sectionIndex != null ? this.sectionIndex.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(final int position) {
        return this.sectionIndex != null ? this.sectionIndex.getSectionForPosition(position) : 0;
    }

    public final void setShowDivider(final boolean showDivider) {
        this.showDivider = showDivider;
    }

    protected final Contact getEntry(final int position) {
        return (Contact)this.getItem(position);
    }

    /**
     * Declared to return Object; createItemView casts the result to BaseViewHolder,
     * BaseCheckHolder or PersonItemHolder by the same type rules.
     */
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

    /**
     * Throws when no data is set. getCount reports 0 in that case, so the list does not ask for
     * rows.
     */
    @Override
    public Object getItem(final int n) {
        return this.data.get(n);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(final int n) {
        return 0L;
    }
}
