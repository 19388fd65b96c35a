/*
 * Adapts a list of AppContact records into list rows that show each contact's icon, name,
 * organisation name and position line. The fragment supplies the data through setItems, and
 * getCount and getItem read from that list. getItemView inflates a row only when no recycled view
 * is passed in, and stores a ContactViewHolder on the view's tag so that later calls can reuse it.
 * Subclasses can replace the row layout, the holder or the binding through the protected hooks.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AppContact;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public class ContactListAdapter2 extends BaseListAdapter {

    final FollowerContactListFragment fragment;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Null until setItems is called; while it is null, getCount reports zero rows and getItem
     * returns null.
     */
    private ArrayList<AppContact> items;

    public ContactListAdapter2(FollowerContactListFragment fragment,
                               Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    protected int getDividerResId() {
        return R.drawable.bg_contact_list_item_divider;
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater
                    .inflate(getLayoutId(), parent, false);
            holder = createViewHolder();
            bindViews(convertView, holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        bindItem(holder, position);
        return convertView;
    }

    protected void bindViews(View root, ContactViewHolder holder) {
        holder.icon = (ContactIcon) root.findViewById(R.id.icon);
        holder.nameView = (TextView) root.findViewById(R.id.name);
        holder.orgNameView = (TextView) root.findViewById(R.id.org_name);
        holder.positionView = (TextView) root.findViewById(R.id.position_name);
        // Storing the holder as the tag is what lets getItemView skip the findViewById lookups
        // when a view is recycled.
        root.setTag(holder);
    }

    protected void bindItem(ContactViewHolder holder, int position) {
        AppContact item = (AppContact) getItem(position);
        holder.icon.setContact(item.getType(), item.getContactId(), item.getAvatar());
        CharSequence tmpStr = item.getName();
        // A null name is shown as an empty string, so a recycled row never keeps the text of the
        // contact it showed before; the two lines below follow the same rule.
        holder.nameView.setText(tmpStr == null ? "" : tmpStr);
        tmpStr = item.getContactName();
        holder.orgNameView.setText(tmpStr == null ? "" : tmpStr);
        tmpStr = item.getDisplayName();
        holder.positionView.setText(tmpStr == null ? "" : tmpStr);
    }

    public final void setItems(ArrayList<AppContact> items) {
        // The list is stored by reference, and this method does not call notifyDataSetChanged, so
        // rows are redrawn only when the caller asks for it.
        this.items = items;
    }

    protected int getLayoutId() {
        return R.layout.contact_list_person_item;
    }

    protected ContactViewHolder createViewHolder() {
        return new ContactViewHolder(this);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the
        // contact when the list changes.
        return position;
    }

}
