/*
 * Keeps the title view of one section row, stored as its tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class SectionViewHolder {
	final ContactListAdapter2 owner;

	TextView titleView;

	SectionViewHolder(ContactListAdapter2 owner) {
		this.owner = owner;
	}
}
