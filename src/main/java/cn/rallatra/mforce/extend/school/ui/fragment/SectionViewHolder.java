/*
 * Caches a section row's title view; ContactListAdapter.getView keeps it as the row's tag.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.TextView;

final class SectionViewHolder {

    final ContactListAdapter adapter;
    TextView titleView;

    SectionViewHolder(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

}
