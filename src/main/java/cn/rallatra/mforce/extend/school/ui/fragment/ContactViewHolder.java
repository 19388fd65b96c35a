/*
 * Holds the row views that ContactListAdapter2 looks up once per inflated row, plus the adapter
 * that created it, so recycled rows can be rebound without searching the view tree again.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

public class ContactViewHolder {

	TextView nameView;
    TextView orgNameView;
    TextView positionView;
    ContactIcon icon;
    final ContactListAdapter2 adapter;

    public ContactViewHolder(ContactListAdapter2 adapter) {
        this.adapter = adapter;
    }
}
