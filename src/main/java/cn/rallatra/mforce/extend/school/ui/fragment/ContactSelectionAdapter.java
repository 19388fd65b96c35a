package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The rows of the activation screens (ActivatedInfoFragment): a contact's icon, name and mobile
 * number, with a check box (isCheckable) and an arrow (isArrowVisible). Contacts without a stored
 * avatar show the default icon.
 */
public class ContactSelectionAdapter extends BaseAdapter {

    /** The views of one row. */
    public static class ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView nameView;
        public TextView mobileView;
        public CheckBox checkBox;
        public View arrowView;
    }

    private final LayoutInflater inflater;
    private final int defaultIconResourceId;
    private ArrayList<Contact> contacts;

    public ContactSelectionAdapter(Context context, ArrayList<Contact> contacts, int defaultIconResourceId) {
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.defaultIconResourceId = defaultIconResourceId;
    }

    /** The rows to show; null shows none. Call notifyDataSetChanged after it. */
    public final void setData(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    public final ArrayList<Contact> getData() {
        return contacts;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_selection_item, parent, false);
            vh = new ViewHolder();
            vh.itemView = convertView;
            vh.iconView = (ImageView) convertView.findViewById(R.id.icon);
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.mobileView = (TextView) convertView.findViewById(R.id.mobile_num);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            vh.arrowView = convertView.findViewById(R.id.arrow);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.checkBox.setVisibility(isCheckable() ? View.VISIBLE : View.GONE);
        vh.arrowView.setVisibility(isArrowVisible() ? View.VISIBLE : View.GONE);
        bindContact(vh, getItem(position), defaultIconResourceId);
        setItemBackground(vh, position, getCount());
        return convertView;
    }

    /** Fills the row with the contact: name, mobile number and the default icon. */
    public void bindContact(ViewHolder vh, Contact contact, int defaultIconResourceId) {
        vh.nameView.setText(contact.getName());
        String mobile = contact.getMobile();
        vh.mobileView.setText(StringUtils.isEmpty(mobile) ? "" : mobile);
        vh.iconView.setImageResource(defaultIconResourceId);
    }

    /** The row's background: a divider below every row but the last. */
    protected void setItemBackground(ViewHolder vh, int position, int count) {
        ViewUtils.setItemBackground(vh.itemView, position, count);
    }

    /** Whether the rows show a check box. */
    protected boolean isCheckable() {
        return false;
    }

    /** Whether the rows show an arrow (they lead somewhere). */
    protected boolean isArrowVisible() {
        return true;
    }
}
