/*
 * Renders contacts as a pickable list. createItemHolder gives types 2, 6, 7 and 11 a
 * GroupViewHolder and every other type a ContactViewHolder2. createItemView looks up the row's
 * R.id.check box and shows it for the checkable types, and getView ticks that box when the
 * contact's ID is in the fragment's selected-ID list. createItemView and getView cast the view's
 * tag to a holder class, so the type groups in all three switches must stay in step.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class ChoiceAdapter2 extends BaseContactAdapter
{
    /**
     * Supplies the selected-ID list, which getView asks for on every bind rather than caching it.
     */
    final ContactListFragment fragment;

    public ChoiceAdapter2(ContactListFragment fragment, Context context)
    {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Rows marked selected get the check-style divider, and all other rows get the divider-less
     * background.
     */
    @Override
    protected final int getDividerDrawable(int position, boolean selected)
    {
        return selected ? R.drawable.bg_check_contact_list_item_divider
                : R.drawable.bg_contact_list_item_divider_none;
    }

    /**
     * Contact types outside both groups, such as 3, get no checkbox work here. If getSelectedIds
     * returns null, no checkbox is set, so a reused row keeps its previous checked state.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int state)
    {
        View view = super.getView(position, convertView, parent, state);
        Contact contact = getEntry(position);
        ArrayList<String> selectedIds = fragment.getSelectedIds();
        if (selectedIds != null)
        {
            // Types here must be ones given a checkbox in createItemView; otherwise the holder's
            // checkbox field is null.
            switch (contact.getType())
            {
                case 0:
                case 1:
                case 12:
                case 13:
                    ContactViewHolder2 holder2 = (ContactViewHolder2) view.getTag();
                    holder2.checkBox3.setChecked(selectedIds.contains(contact.getContactId()));
                    break;
                case 2:
                case 6:
                case 7:
                case 11:
                    // For a type-6 contact whose ID is in the list, this branch ticks the group
                    // box; once the ID is removed from the list, the next bind clears it.
                    GroupViewHolder holder = (GroupViewHolder) view.getTag();
                    holder.checkBox.setChecked(selectedIds.contains(contact.getContactId()));
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    @Override
    protected final View createItemView(int position, Contact contact, ViewGroup parent)
    {
        View convertView = super.createItemView(position, contact, parent);
        switch (contact.getType())
        {
            case 0:
            case 1:
            case 12:
            case 13:
                ContactViewHolder2 holder2 =
                        (ContactViewHolder2) convertView.getTag();
                holder2.checkBox3 =
                        ((CheckBox) convertView.findViewById(R.id.check));
                holder2.checkBox3.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 6:
            case 7:
            case 11:
                GroupViewHolder holder =
                        (GroupViewHolder) convertView.getTag();
                holder.checkBox =
                        ((CheckBox) convertView.findViewById(R.id.check));
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    protected final Object createItemHolder(Contact contact)
    {
        switch (contact.getType())
        {
            case 2:
            case 6:
            case 7:
            case 11:
                return new GroupViewHolder();
            default:
                return new ContactViewHolder2();
        }
    }
}
