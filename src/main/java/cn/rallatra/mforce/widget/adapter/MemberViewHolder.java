/*
 * Keeps the views of one member row, found once when ContactListAdapter2 inflates the row and
 * stored as its tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

final class MemberViewHolder {
	final ContactListAdapter2 owner;
	ContactIcon icon;
	TextView nameView;
	TextView positionView;
	ImageView flowerCountView;

	MemberViewHolder(ContactListAdapter2 owner) {
		this.owner = owner;
	}
}
