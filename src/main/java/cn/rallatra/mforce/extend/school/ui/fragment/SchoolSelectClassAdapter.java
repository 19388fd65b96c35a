/*
 * Builds the rows of the fragment's main class list, binding check boxes, the select-all label,
 * the teacher count and class member counts from the owning SchoolSelectClassFragment's fields. It
 * works like the search adapter, with three differences: special rows get their own layouts, view
 * type 0 is not bound, and there is no keyword bolding. The fragment is passed as the click
 * listener, so a tap on a class row's select_in view reaches its onClick with the row's contact on
 * the view's tag. createItemHolder decides the holder class that createItemView and getView later
 * cast the tag to.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.BaseContactAdapter;
import cn.ixdevan.sxyf.R;

public final class SchoolSelectClassAdapter extends BaseContactAdapter {
    final SchoolSelectClassFragment ownerFragment;
    private View.OnClickListener clickListener;

    public SchoolSelectClassAdapter(SchoolSelectClassFragment f, Context context, View.OnClickListener clickListener) {
        super(context);
        ownerFragment = f;
        this.clickListener = clickListener;
    }

    @Override
    protected final int getLayoutForEntry(Contact contact) {
        int type = contact.getType();
        // The -10006 select-all row gets its own layout and any other special row gets the class
        // entry layout; types 2, 11 and 7 get the layout with a count and select_in.
        if (ContactListHelper.isSpecialId(type)) {
            return -10006 == type ? R.layout.contact_list_select_all
                    : R.layout.class_contact_list_entry_item;
        } else if (type == 2
                || type == 11
                || type == 7) {
            return R.layout.contact_list_single_text_item_with_count_to_select_in;
        } else {
            return super.getLayoutForEntry(contact);
        }
    }

    @Override
    protected final int getDividerDrawable(int position, boolean isChecked) {
        // Unchecked rows draw no divider; checked rows get the check divider.
        return !isChecked ? R.drawable.bg_contact_list_item_divider_none
                : R.drawable.bg_check_contact_list_item_divider;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        View view = super.getView(position, convertView, parent, viewType);
        // Rows with view type 0 come back exactly as the base adapter built them, with no
        // selection state bound.
        if (viewType != 0) {
            Contact entry = getEntry(position);
            int type = entry.getType();
            if (ContactListHelper.isSpecialId(type)) {
                // -10006 is the "select all" row, -10005 the teachers row
                if (-10006 == type) {
                    SelectAllHolder tag = (SelectAllHolder) view.getTag();
                    // The fragment's refreshList recomputes selectAll before it notifies this
                    // adapter, so the label and check box match the latest selection.
                    if (ownerFragment.selectAll) {
                        tag.nameView.setText(ownerFragment.getString(R.string.unselect_all));
                    } else {
                        tag.nameView.setText(ownerFragment.getString(R.string.select_all));
                    }
                    tag.checkBox.setChecked(ownerFragment.selectAll);
                }
                if (-10005 == type) {
                    CountHolder tag = (CountHolder) view.getTag();
                    if (tag.countView != null) {
                        // Null or empty teacherIds hides the count; otherwise the count shows
                        // their number. For example, 2 selected teachers fill the format with 2.
                        if (ownerFragment.teacherIds != null && !ownerFragment.teacherIds.isEmpty()) {
                            tag.countView.setVisibility(View.VISIBLE);
                            tag.countView.setText(ownerFragment.getString(R.string.contact_select_item_count_fmt, ownerFragment.teacherIds.size()));
                        } else {
                            tag.countView.setVisibility(View.GONE);
                        }
                    }
                    tag.iconView.setVisibility(View.GONE);
                }
            }
            // Negative special types match no case, so special rows pass through untouched.
            switch (entry.getType()) {
                case 0:
                case 1:
                case 12:
                case 13:
                    ClassItemHolder tag = (ClassItemHolder) view.getTag();
                    tag.checkBox.setChecked(ownerFragment.isItemChecked(entry));
                    break;
                case 2:
                case 7:
                case 11:
                    SingleTextHolder tag0 = (SingleTextHolder) view.getTag();
                    // formatSelectedCount gives the selected and total members of the class, for
                    // example 3 picked of 25 members.
                    tag0.checkBox.setChecked(ownerFragment.hasSelectedMembers(entry));
                    if (tag0.countView != null) {
                        tag0.countView.setVisibility(View.VISIBLE);
                        tag0.countView.setText(ownerFragment.formatSelectedCount(entry.getContactId()));
                    }
                    if (tag0.selectInView != null) {
                        // Storing the entry on the tag lets the fragment's onClick know which
                        // class to open the member picker for.
                        tag0.selectInView.setTag(entry);
                        tag0.selectInView.setOnClickListener(clickListener);
                    }
                    break;
            }
        }
        return view;
    }

    @Override
    protected final View createItemView(int position, Contact contact, ViewGroup parent) {
        View view = super.createItemView(position, contact, parent);
        getContext();
        int type = contact.getType();
        // Child views are looked up once here; getView only sets state on them.
        if (ContactListHelper.isSpecialId(type)) {
            if (-10006 == type) {
                SelectAllHolder tag = (SelectAllHolder) view.getTag();
                tag.checkBox = (CheckBox) view.findViewById(R.id.check);
                tag.checkBox.setVisibility(View.VISIBLE);
                tag.iconView.setVisibility(View.GONE);
            } else {
                CountHolder tag = (CountHolder) view.getTag();
                // The count view may be missing from the layout, and getView checks it for null.
                tag.countView = (TextView) view.findViewById(R.id.count);
            }
        } else {
            switch (contact.getType()) {
                case 0:
                case 1:
                case 12:
                case 13:
                    ClassItemHolder tag = (ClassItemHolder) view.getTag();
                    tag.checkBox = (CheckBox) view.findViewById(R.id.check);
                    tag.checkBox.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 6:
                case 7:
                case 11:
                    SingleTextHolder holder = (SingleTextHolder) view.getTag();
                    holder.checkBox = (CheckBox) view.findViewById(R.id.check);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // select_in is found when the layout has it, and it starts hidden.
                    holder.selectInView = view.findViewById(R.id.select_in);
                    if (holder.selectInView != null) {
                        holder.selectInView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        return view;
    }

    @Override
    protected final Object createItemHolder(Contact contact) {
        int type = contact.getType();
        // Must stay in step with the casts in createItemView and getView. -10006 gets
        // SelectAllHolder, other special ids get CountHolder, types 2, 6, 7 and 11 get
        // SingleTextHolder, and the rest get ClassItemHolder.
        if (ContactListHelper.isSpecialId(type)) {
            if (-10006 == type) {
                return new SelectAllHolder();
            } else {
                return new CountHolder();
            }
        } else {
            switch (contact.getType()) {
                case 2:
                case 6:
                case 7:
                case 11:
                    return new SingleTextHolder();
                default:
                    return new ClassItemHolder();
            }
        }
    }
}
