/*
 * Binds a list of Contact records to two row layouts: section rows that show only a name, and
 * member rows that show an avatar icon, a name and a second text line. The owning fragment hands
 * over the list through setItems and a map of counts keyed by contact id through
 * setEncourageCounts, then calls notifyDataSetChanged. On a member row of a type-12 contact, the
 * second line shows that contact's count. On other contacts it shows the position, but only when
 * getNodeRelation is "1". getItemViewType marks a contact with a contact id as 1 and anything else
 * as 0.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;

final class ContactListAdapter2 extends BaseListAdapter2 {

	final ContactListFragment owner;
	private ArrayList<Contact> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Keyed by contact id. While this is null, every type-12 row shows a blank count.
	 */
	private HashMap<String, Integer> encourageCounts;

	ContactListAdapter2(ContactListFragment owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	protected final int getDividerDrawable(int position, boolean isSection) {
		// Section rows get the contact list divider. Member rows get the drawable that draws no
		// divider.
		return isSection ? R.drawable.bg_contact_list_item_divider
				: R.drawable.bg_pref_item_divider_none;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent, final int itemViewType) {
		// Each branch stores its holder as the view tag. A recycled convertView is cast back to
		// the holder of the same branch, which relies on the list recycling views only within one
		// view type.
		if (isSectionType(itemViewType)) {
			SectionViewHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.list_section_item,
						parent, false);
				holder = new SectionViewHolder(this);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.section_title);
				convertView.setTag(holder);
			} else {
				holder = (SectionViewHolder) convertView.getTag();
			}

			Contact contact = (Contact) getItem(position);
			// A null item blanks the title so that a recycled row does not keep the previous name.
			if (contact != null) {

				holder.titleView.setText(contact.getName() != null ? contact
						.getName() : "");
			} else {
				holder.titleView.setText("");
			}
		} else {
			MemberViewHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.class_member_item,
						parent, false);
				holder = new MemberViewHolder(this);
				holder.icon = (ContactIcon) convertView.findViewById(R.id.icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.positionView = (TextView) convertView
						.findViewById(R.id.position_name);
				holder.flowerCountView = (ImageView) convertView
						.findViewById(R.id.flower_count);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			Contact contact = (Contact) getItem(position);
			if (contact != null) {
				String userId = contact.getContactId();
				holder.icon.setContact(contact.getType(), contact.getContactId(),
						contact.getAvatar());
				holder.nameView.setText(contact.getName() != null ? contact
						.getName() : "");
				if (12 == contact.getType()) {
					holder.flowerCountView.setVisibility(View.VISIBLE);
					// The count stays 0 when no map is set or the id is missing. A stored null is
					// treated the same way, so {"u1": 3} shows "3" for u1 and "" for everyone
					// else.
					Integer count = 0;
					// Type-12 rows colour the second line as a count, and other rows colour it as
					// secondary text. Both branches set the colour, so recycled rows never keep
					// the wrong one.
					holder.positionView.setTextColor(context.getResources()
							.getColor(R.color.flower_count_color));
					if (this.encourageCounts != null) {
						if (this.encourageCounts.containsKey(userId)) {
							count = this.encourageCounts.get(userId);
						}
					}
					if (count != null && count != 0) {
						holder.positionView.setText(String.valueOf(count));
					} else {
						holder.positionView.setText("");
					}
				} else {
					holder.flowerCountView.setVisibility(View.GONE);
					String position1 = contact.getNodeRelation();
					holder.positionView.setTextColor(context.getResources()
							.getColor(R.color.list_item_time_text));
					// For example, a relation of "2" or null leaves the position text empty even
					// when the contact has a position.
					if ("1".equals(position1)) {
						holder.positionView
								.setText(contact.getPosition() != null ? contact
										.getPosition() : "");
					} else {
						holder.positionView.setText("");
					}
				}

			} else {
				// Resets every field of the recycled row, because there is no contact to bind.
				holder.icon.setImageResource(R.drawable.ic_person);
				holder.nameView.setText("");
				holder.positionView.setText("");
				holder.flowerCountView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void setItems(ArrayList<Contact> items) {
		this.items = items;
	}

	public void setEncourageCounts(HashMap<String, Integer> encourageCounts) {
		this.encourageCounts = encourageCounts;
	}

	@Override
	public int getCount() {
		// An unset list reads as empty, so the list shows no rows until setItems supplies data.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// With a list set, a position past its end throws IndexOutOfBoundsException from
		// ArrayList.
		return this.items == null ? null : this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not follow its contact when the list is replaced.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		Contact contact = (Contact) getItem(position);
		if (contact != null) {
			// A contact with an empty id is type 0 and a null item is also 0. Any other contact is
			// 1.
			type = StringUtils.isEmpty(contact.getContactId()) ? 0
					: 1;
		}
		return type;

	}
}
