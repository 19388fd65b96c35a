/*
 * Builds the rows of the fragment's search results. It picks a layout and a holder class from each
 * contact's type, and looks up the check box, count and select_in views once when a row is
 * created. On every bind it sets check state and counts from the fields and methods of the owning
 * SchoolSelectClassFragment. Taps on select_in go to the listener passed in, which the fragment
 * sets to itself. Before the type-specific binding, each row's name shows the search keyword in
 * bold. createItemHolder and createItemView must agree on the holder class for each type, because
 * getView and createItemView both cast the row tag to it.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.ItemHolder;
import cn.rallatra.mforce.ui.fragment.BaseContactAdapter;
import cn.ixdevan.sxyf.R;

import java.util.Locale;

public final class SchoolSelectAdapter extends BaseContactAdapter {
    /**
     * Read on every bind for selectAll and teacherIds, and asked for check state and counts, so a
     * redraw reflects the fragment's current selection.
     */
    final SchoolSelectClassFragment ownerFragment;
    private View.OnClickListener clickListener;

    public SchoolSelectAdapter(SchoolSelectClassFragment f, Context context,
                               View.OnClickListener clickListener) {
        super(context);
        ownerFragment = f;
        this.clickListener = clickListener;
    }

    @Override
    protected final int getLayoutForEntry(Contact contact) {
        int type = contact.getType();
        // Types 2, 11 and 7 get the layout with a count and a select_in view; every other type,
        // special rows included, takes the base class's layout.
        if (type == 2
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
        Contact entry = getEntry(position);
        // Bolding works on the name text the base bind has just set, before the switch below
        // touches the row.
        markKeyword(view.getTag());
        int type = entry.getType();
        if (ContactListHelper.isSpecialId(type)) {
            // -10006 is the "select all" row, -10005 the teachers row
            if (-10006 == type) {
                SelectAllHolder tag = (SelectAllHolder) view.getTag();
                // The label names the action a tap would take, so it reads unselect all while
                // everything is selected.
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
                    // The teachers row shows how many teachers are picked and hides the count when
                    // none are. For example, 3 ids in teacherIds fill the count format with 3.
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
        // Special rows have negative types and match no case here.
        switch (entry.getType()) {
            case 0:
            case 1:
            case 12:
            case 13:
                ClassItemHolder tag = (ClassItemHolder) view.getTag();
                // Rows of types 0, 1, 12 and 13 are checked when their own id is in the fragment's
                // selectedIds.
                tag.checkBox.setChecked(ownerFragment.isItemChecked(entry));
                break;
            case 2:
            case 7:
            case 11:
                SingleTextHolder tag0 = (SingleTextHolder) view.getTag();
                // Rows of types 2, 7 and 11 are checked when the fragment holds any selected
                // members under their id, and they show selected-of-all counts.
                tag0.checkBox.setChecked(ownerFragment.hasSelectedMembers(entry));
                if (tag0.countView != null) {
                    tag0.countView.setVisibility(View.VISIBLE);
                    tag0.countView.setText(ownerFragment.formatSelectedCount(entry.getContactId()));
                }
                if (tag0.selectInView != null) {
                    // The entry rides on the view's tag so the listener can tell which row's
                    // select_in was tapped.
                    tag0.selectInView.setTag(entry);
                    tag0.selectInView.setOnClickListener(clickListener);
                }
                break;
        }
        return view;
    }

    @Override
    protected final View createItemView(int position, Contact contact, ViewGroup parent) {
        // Child views are looked up here once per created view; per-row state is set later in
        // getView.
        View view = super.createItemView(position, contact, parent);
        getContext();
        int type = contact.getType();
        if (ContactListHelper.isSpecialId(type)) {
            if (-10006 == type) {
                SelectAllHolder tag = (SelectAllHolder) view.getTag();
                tag.checkBox = (CheckBox) view.findViewById(R.id.check);
                tag.checkBox.setVisibility(View.VISIBLE);
                // The select-all row shows a check box in place of the icon.
                tag.iconView.setVisibility(View.GONE);
            } else {
                CountHolder tag = (CountHolder) view.getTag();
                // Any other special row, such as the teachers row, keeps its count view; the
                // layout may lack it, and getView allows for that.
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
                    // select_in starts hidden; when the layout has no such view, the holder keeps
                    // null and getView skips it.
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
        // The holder choice must mirror the casts in createItemView and getView. -10006 gets
        // SelectAllHolder, any other special id gets CountHolder, types 2, 6, 7 and 11 get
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

    /** The search text the results were found with; rows show it in bold in their names. */
    private String searchKeyword;

    /**
     * Null or empty turns bolding off; the fragment passes its current search keyword when it
     * creates this adapter.
     */
    public final void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    private void markKeyword(Object holder) {
        // Holders that are not ItemHolders, or that have no name view, are left alone.
        if (searchKeyword == null || searchKeyword.length() == 0 || !(holder instanceof ItemHolder)
                || ((ItemHolder) holder).nameView == null) {
            return;
        }
        TextView nameView = ((ItemHolder) holder).nameView;
        String name = nameView.getText().toString();
        // Both sides are lower-cased with the US locale so matching ignores case, and only the
        // first match is bolded. For example, the name "Grade Two" with the keyword "two" gives
        // start 6 and bolds characters 6 to 9.
        int start = name.toLowerCase(Locale.US).indexOf(searchKeyword.toLowerCase(Locale.US));
        if (start >= 0) {
            SpannableString marked = new SpannableString(name);
            // The span is exclusive at both ends, so text inserted at its edges is not bolded.
            marked.setSpan(new StyleSpan(Typeface.BOLD), start, start + searchKeyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(marked);
        }
    }
}
