/*
 * Shows a school contact card for either a student or a parent, depending on the contact type, on
 * top of the shared contact screen in BaseContactFragment. When a contact loads, onContactLoaded
 * queries the linked contacts of the opposite type into mRelations and rebuilds the relations list
 * from them, reusing the rows it detached. The viewer's role, read in onActivityCreated, decides
 * whether a parent's name, phone and card level are shown. Clicks on edit, add-parent, a relation
 * row or chat start other screens. Their OK results either close the card or mark it dirty and
 * reload the contact.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.AddParent;
import cn.rallatra.mforce.extend.school.ui.EditStudent;
import cn.rallatra.mforce.extend.school.ui.EditStudentParent;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.fragment.BaseContactFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class StudentContactFragment extends BaseContactFragment {
	/**
	 * Creates the fragment and stores the type, name, phone, org id and edit flag as its arguments
	 * through the base class helper.
	 */
	public static StudentContactFragment newInstance(final int type,
			final String name, final String phoneNumber, final String orgId,
			final boolean editAllowed) {
		final StudentContactFragment fragment = new StudentContactFragment();
		setContactArgsWithAvatar(fragment, type, name, phoneNumber, orgId, editAllowed);
		return fragment;
	}

	/**
	 * Puts the drawable to the right of the text. setCompoundDrawables does not size drawables
	 * itself, so the bounds are first set to the drawable's intrinsic size. Without that the icon
	 * would draw with empty bounds.
	 */
	private static void setCompoundDrawable(final Context context,
			final TextView textView, final int drawableId) {
		final Resources res = context.getResources();
		final Drawable drawable = res.getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		textView.setCompoundDrawables(null, null, drawable, null);
		textView.setCompoundDrawablePadding(res
				.getDimensionPixelSize(R.dimen.ic_vip_padding_left));
	}

	/**
	 * Set when an edit or detail screen returns OK without a deletion. The title back button then
	 * finishes with a result instead of doing a plain back press.
	 */
	private boolean mDirty;

	/**
	 * Contacts of the opposite type linked to this one, refilled on each load. On a student card,
	 * row tags are indexes into this list, so the row order in mRelationsLayout must match it.
	 */
	private ArrayList<Contact> mRelations;

	private TextView mSectionTitle;
	private View mSection;
	private LinearLayout mRelationsLayout;

	/**
	 * Viewer's role from UserRole, read once in onActivityCreated. A value of 13 hides other
	 * parents' details unless the card is the viewer's own.
	 */
	private int mUserRole;
	/**
	 * Card level per contact id, only queried for student cards. addRelationView shows a badge for
	 * the values "1" and "2".
	 */
	private HashMap<String, String> mVipLevels;

	/**
	 * Binds one linked contact into a row and appends it to root. A recycled row from the previous
	 * load is reused when one is given; otherwise a new row is inflated. On student cards, pos
	 * becomes the row's tag so that onClick can find the contact in mRelations.
	 */
	private void addRelationView(final Contact contact, final LinearLayout root,
			final int pos, final View convertView) {
		String relationName;
		String name;
		String index;
		View view;
		if (convertView == null) {
			view = layoutInflater().inflate(R.layout.relation_student_parent_item, root,
					false);

			// Only freshly inflated rows get the divider background. Recycled rows keep the
			// background they got when they were inflated.
			ViewUtils.setBackground(view, R.drawable.bg_contact_list_item_divider);
		} else {
			view = convertView;
		}
		final TextView nameView = (TextView) view.findViewById(R.id.name);
		final TextView orgNameView = (TextView) view
				.findViewById(R.id.position_name);
		final TextView relationView = (TextView) view
				.findViewById(R.id.mobile_num);
		final ContactIcon iconView = (ContactIcon) view.findViewById(R.id.icon);
		final TextView groupView = (TextView) view.findViewById(R.id.org_name);

		name = contact.getContactId();
		iconView.setContact(contact.getType(), name, contact.getAvatar());

		final ImageView vipView = (ImageView) view.findViewById(R.id.widget_vip);
		// With no card data the badge is hidden. With card data, a missing id or a level other
		// than "1" or "2" also hides it. Every branch sets the visibility, so a recycled row never
		// keeps an old badge.
		if (mVipLevels == null || mVipLevels.isEmpty()) {
			vipView.setVisibility(View.GONE);
		} else {
			if (mVipLevels.containsKey(contact.getContactId())) {
				final String vip = mVipLevels.get(name);
				vipView.setVisibility(View.VISIBLE);
				// Level "1" maps to ic_vip_2 and "2" to ic_vip_1, the same pairing bindHeader uses
				// for the name icon.
				if ("1".equals(vip)) {
					vipView.setImageResource(R.drawable.ic_vip_2);
				} else if ("2".equals(vip)) {
					vipView.setImageResource(R.drawable.ic_vip_1);
				} else {
					vipView.setVisibility(View.GONE);
				}
			} else {
				vipView.setVisibility(View.GONE);
			}
		}

		// Only rows on a student card get a position tag and this click listener here.
		if (12 == getContactType()) {
			view.setTag(pos);
			view.setOnClickListener(this);
			relationName = contact.getRelation();
			nameView.setText(relationName != null ? relationName : "");
			// The parent's name and phone are shown when the row is the viewer or the viewer's
			// role is not 13. Otherwise both fields are blanked, so a recycled row does not keep
			// another parent's text.
			if (StringUtils.isEqual(contact.getContactId(), UserInfo.getInstance().getUserId())
					|| mUserRole != 13) {
				name = contact.getName();
				orgNameView.setText(name != null ? name : "");
				index = contact.getMobile();
				relationView.setText(index != null ? index : "");
			} else {
				orgNameView.setText("");
				relationView.setText("");
			}
		} else {
			// On a parent card each row is a student. The row shows the contact's name, and a
			// detail lookup fills the other fields.
			name = contact.getName();
			nameView.setText(name != null ? name : "");
			final Contact student = Contact.findWithDetails(getActivity(), contact.getContactId(), UserInfo
					.getInstance().getUserId());
			if (student != null) {
				// Names of the type-13 contacts linked to the student are joined with commas into
				// the relation field. If none of them has a name, the student's position is shown
				// instead.
				final ArrayList<Contact> chridren = ContactQuery2.queryContacts(getActivity(), student.getContactId(), 13, UserInfo.getInstance().getUserId());
				if (chridren != null && !chridren.isEmpty()) {
					final StringBuilder relationBuilder = new StringBuilder();
					for (final Contact child : chridren) {
						index = child.getName();
						if (!StringUtils.isEmpty(index)) {
							relationBuilder.append(index);
							relationBuilder.append(",");
						}
					}
					// Each appended name leaves a trailing comma, so any non-empty builder ends
					// with one. For example, names "Ann" and "Bo" give "Ann,Bo,", and deleting the
					// last character leaves "Ann,Bo".
					if (relationBuilder.length() > 1) {
						relationBuilder.delete(relationBuilder.length() - 1,
								relationBuilder.length());
						relationName = relationBuilder.toString();
					} else {
						relationName = student.getPosition();
						relationName = relationName != null ? relationName : "";
					}
					relationView.setText(relationName);
				} else {
					relationName = student.getPosition();
					relationView.setText(relationName != null ? relationName
							: "");
				}
				relationName = student.getRelation();
				groupView.setText(relationName != null ? relationName : "");
			}
		}
		root.addView(view);
	}

	@Override
	protected int layoutRes() {
		return R.layout.school_contact_info_student;
	}

	/**
	 * Adds the action buttons under the header, but none when the contact is missing or the card
	 * is read-only. The add-parent button appears only on a student card, and only when the
	 * permission status for the contact's organisation is 1 or 2. The chat button needs either a
	 * mobile number or at least one contact in mRelations, as last filled by onContactLoaded.
	 */
	@Override
	protected void addExtraViews(final LayoutInflater inflater) {
		final Contact contact = getContact();
		if (contact == null || isReadOnly()) {
			return;
		}
		final String clientId = UserInfo.getInstance().getUserId();
		final FragmentActivity activity = getActivity();
		if (12 == getContactType()) {
			final int status = AnswerCache.getPermission(getActivity(), getContact().getOrgId(),
					clientId, false);
			if (status == 2 || status == 1) {
				addButton(inflater, getString(R.string.add_parent_title),
						-10001);
			}
		}
		if (StringUtils.isEmpty(contact.getMobile())
				&& (mRelations == null || mRelations.isEmpty())) {
			return;
		}
		addChatButton(inflater, activity, -10000);
	}

	/**
	 * Consider a parent card viewed by a role-13 user who is not that parent: it gets neither the
	 * base properties nor the name and card rows. Every other case gets the base properties. A
	 * parent card that passes the check also gets a name row before them and a card-level row
	 * after them.
	 */
	@Override
	protected void addPropertiesFor(final LayoutInflater inflater, final Contact contact,
			final String clientId) {
		if (getContactType() == 13) {
			if (StringUtils.isEqual(contactId, UserInfo.getInstance().getUserId())
					|| mUserRole != 13) {
				addItem(inflater, getString(R.string.add_student_parent_name),
						contact.getName(), R.layout.pref_item_multi_lines, -100);
			}
		}

		if (StringUtils.isEqual(contactId, UserInfo.getInstance().getUserId()) || mUserRole != 13
				|| getContactType() != 13) {
			super.addPropertiesFor(inflater, contact, clientId);
		}

		if (getContactType() == 13) {
			if (StringUtils.isEqual(contactId, UserInfo.getInstance().getUserId()) || mUserRole != 13) {
				// The "o_vcard" value maps "1" to main card and "2" to deputy card. Anything else,
				// including null, maps to not opened.
				final String vipId = CompanyProperties.getValue(getActivity(), contact.getContactId(), "o_vcard", UserInfo.getInstance().getUserId());
				String vipLevel;
				if ("1".equals(vipId)) {
					vipLevel = getString(R.string.main_card);
				} else if ("2".equals(vipId)) {
					vipLevel = getString(R.string.deputy_card);
				} else {
					vipLevel = getString(R.string.un_open);
				}
				addItem(inflater, getString(R.string.parent_info_card_title),
						vipLevel, R.layout.pref_item_multi_lines, -2000);
			}
		}

	}

	/**
	 * On a student card, the position line lists the names of the linked type-13 contacts, joined
	 * by commas and formatted together with the student's relation. For example, "Ann" and "Bo"
	 * fill the format with "Ann,Bo" and the relation. If none of the contacts has a name, only the
	 * relation is shown. With no linked contacts, the base binding is used.
	 */
	@Override
	protected void bindPosition(final Contact contact) {
		if (contact == null) {
			positionNameView.setText("");
			return;
		}
		if (contactType == 12) {
			final ArrayList<Contact> chridren = ContactQuery2.queryContacts(getActivity(), contact.getContactId(), 13, UserInfo.getInstance().getUserId());
			if (chridren != null && !chridren.isEmpty()) {
				final StringBuilder builder = new StringBuilder();
				for (final Contact child : chridren) {
					final String s = child.getName();
					if (!StringUtils.isEmpty(s)) {
						builder.append(s);
						builder.append(",");
					}
				}
				if (builder.length() > 1) {
					builder.delete(builder.length() - 1, builder.length());
					String studentOrgName = contact.getRelation();
					studentOrgName = studentOrgName != null ? studentOrgName : "";
					positionNameView.setText(getString(R.string.person_info_position_format, builder.toString(), studentOrgName));
				} else {
					String name = contact.getRelation();
					name = name != null ? name : "";
					positionNameView.setText(name);
				}
			} else {
				super.bindPosition(contact);
			}
		} else {
			super.bindPosition(contact);
		}
	}

	/**
	 * Sets the section title and the visibility of the action bar for the card type. It then
	 * requeries mRelations, plus the card levels on a student card, and rebuilds the relations
	 * list. A null contact hides the whole section and leaves the list untouched.
	 */
	@Override
	protected void onContactLoaded(final Contact contact, final boolean icon) {
		if (contact != null) {
			// 12 shows a student with its parents, 13 a parent with its students
			switch (getContactType()) {
				case 12: {
					actionsView.setVisibility(View.GONE);
					mSectionTitle.setText(R.string.student_info_section_parent);
					break;
				}
				case 13: {
					actionsView.setVisibility(View.VISIBLE);
					mSectionTitle.setText(R.string.parent_info_section_student);
					break;
				}
			}
			switch (getContactType()) {
				case 12: {
					// Card levels are only queried here, for student cards, so on a parent card
					// mVipLevels is not filled by this method.
					mVipLevels = CompanyProperties.queryProperties(getActivity(),
							UserInfo.getInstance().getUserId(), getContactId(), "o_vcard");
					mRelations = ContactQuery2.queryContacts(getActivity(), getContactId(), 13, UserInfo.getInstance().getUserId());
					break;
				}
				case 13: {
					mRelations = ContactQuery2.queryContacts(getActivity(),
							getContactId(), 12, UserInfo.getInstance().getUserId());
					break;
				}
			}
		} else {
			mSection.setVisibility(View.GONE);
			return;
		}
		final ArrayList<Contact> contacts = mRelations;
		final ArrayList<View> views = new ArrayList<View>();
		final LinearLayout layout = mRelationsLayout;
		// Existing rows are detached and kept in views. The loop below hands them back in order to
		// addRelationView, so a reload with the same number of contacts inflates nothing. Old rows
		// left over are dropped by clear.
		while (layout.getChildCount() > 0) {
			views.add(layout.getChildAt(0));
			layout.removeViewAt(0);
		}
		if (contacts != null && !contacts.isEmpty()) {
			int i = 0;
			for (final Contact c : contacts) {
				addRelationView(c, layout, i++, views.isEmpty() ? null
						: views.remove(0));
			}
		}
		views.clear();
	}

	/**
	 * After the base class hides empty rows, the last child of the properties view gets a
	 * background without a divider, so the list does not end with a line.
	 */
	@Override
	protected void hideEmptyProps() {
		super.hideEmptyProps();
		final ViewGroup root = getPropsView();
		final View lastView = root.getChildAt(root.getChildCount() - 1);
		ViewUtils.setBackground(lastView, R.drawable.bg_pref_item_divider_none);
	}

	/**
	 * A parent card (type 13) shows the relation as its title. Its subtitle is the position of the
	 * contact found by the parent's org id, and the name gets a card-level icon when the viewer
	 * may see it. Other types use the base header.
	 */
	@Override
	protected void bindHeader(final Contact contact) {
		switch (getContactType()) {
			case 13:
				String name;

				iconView.setContact(contact.getType(), contact.getContactId(), contact.getAvatar());
				name = contact.getRelation();
				nameView.setText(name != null ? name : "");

				final FragmentActivity activity = getActivity();
				name = contact.getOrgId();
				final Contact student = Contact.findWithDetails(activity, name != null ? name : "", UserInfo.getInstance().getUserId());
				if (student != null) {
					name = student.getPosition();
					positionNameView.setText(name != null ? name : "");
				}

				if (getContactType() == 13) {
					if (StringUtils.isEqual(
							contactId, UserInfo.getInstance().getUserId())
							|| mUserRole != 13) {
						final String vipId = CompanyProperties.getValue(
								getActivity(), contact.getContactId(), "o_vcard", UserInfo.getInstance().getUserId());
						// Same level-to-icon pairing as the relation rows. Other values clear any
						// icon left from an earlier bind.
						if ("1".equals(vipId)) {
							setCompoundDrawable(getActivity(), nameView,
									R.drawable.ic_vip_2);
						} else if ("2".equals(vipId)) {
							setCompoundDrawable(getActivity(), nameView,
									R.drawable.ic_vip_1);
						} else {
							nameView.setCompoundDrawables(null, null, null, null);
						}
					}
				}
				break;

			default:
				super.bindHeader(contact);
				break;
		}
	}

	/**
	 * Asks AnswerCache for a permission status on the contact's organisation, passing false for
	 * student cards and true for parent cards. Editing is allowed when the status is 1 or 2. Any
	 * other type keeps status 0, so editing is refused, as it is when there is no contact.
	 */
	@Override
	protected boolean canEdit() {
		final Contact contact = getContact();
		if (contact == null) {
			return false;
		}
		final String orgId = contact.getOrgId();
		int userRole = 0;
		switch (getContactType()) {
			case 12: {
				userRole = AnswerCache.getPermission(getActivity(), orgId != null ? orgId : "",
						UserInfo.getInstance().getUserId(), false);
				break;
			}
			case 13: {
				userRole = AnswerCache.getPermission(getActivity(), orgId != null ? orgId : "",
						UserInfo
								.getInstance().getUserId(), true);
				break;
			}
		}
		return 2 == userRole || 1 == userRole;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		getActivity();
		UserInfo.getInstance().getUserId();
		// The role is stored before the base class's own onActivityCreated runs.
		mUserRole = UserRole.getCurrentRole();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(final int requestCode,
	                             final int resultCode, final Intent data) {
		// Results that are not RESULT_OK go to the base class untouched.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			// Request 0 comes from the add-parent screen and closes the card with a result.
			// Requests 1 and 2 (edit student, edit parent) and 3 (a relation's detail screen)
			// close the card when "del_success" is true. Otherwise they mark the card dirty and
			// reload it, so the list shows the change.
			case 0: {
				finishWithResult(null);
				break;
			}
			case 1: {
				if (data != null && data.hasExtra("del_success")
						&& data.getBooleanExtra("del_success", false)) {
					finishWithResult(null);
				} else {
					mDirty = true;
					loadContact(contactId);
				}
				break;
			}
			case 2: {
				if (data != null && data.hasExtra("del_success")
						&& data.getBooleanExtra("del_success", false)) {
					finishWithResult(null);
				} else {
					mDirty = true;
					loadContact(contactId);
				}
				break;
			}
			case 3: {
				if (data != null && data.hasExtra("del_success")
						&& data.getBooleanExtra("del_success", false)) {
					finishWithResult(null);
				} else {
					mDirty = true;
					loadContact(contactId);
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			// Back finishes with a result only after a change was reported. Otherwise it acts as a
			// normal back press.
			case R.id.title_left_btn:
				if (mDirty) {
					finishWithResult(null);
				} else {
					final Activity activity = getActivity();
					activity.onBackPressed();
				}
				break;
			case R.id.title_right_btn:
				// The edit screen depends on the card type. Request codes 1 and 2 are matched in
				// onActivityResult.
				switch (getContactType()) {
					case 12:
						startActivityForResult(EditStudent.newIntent(
								getActivity(), getContactId()),
								1);
						break;

					case 13:
						startActivityForResult(EditStudentParent.newIntent(
								getActivity(), getContactId()),
								2);
						break;
				}
				break;
			// add-parent action button
			case -10001: {
				// The student's name is taken from the header text as currently shown.
				String studentName = nameView.getText().toString();
				startActivityForResult(
						AddParent.newIntent(getActivity(), studentName, contactId),
						0);
				break;
			}
			case R.id.student_parent_item: {
				final ArrayList<Contact> contacts = mRelations;
				// The tag is the row's index in mRelations, set by addRelationView.
				final int pos = (Integer) view.getTag();
				Contact contact;
				if (contacts == null || contacts.isEmpty()) {
					contact = null;
				} else {
					contact = contacts.get(pos);
				}
				if (contact == null) {
					return;
				}
				startActivityForResult(ContactInfo
						.newIntent(getActivity(), contact.getType(), contact.getContactId(),
								contact.getName(), contact.getAvatar(), false),
						3);
				break;
			}
			// send-message action button
			case -10000:
				switch (getContactType()) {
					case 12: {
						final Contact contact = getContact();
						// A student with no mobile number gets a chat title built from the header
						// name and the student_parent string. Otherwise, including when there is
						// no contact, the title is empty.
						if (contact != null && StringUtils.isEmpty(contact.getMobile())) {
							startActivity(Chat.newIntent(getActivity(), contactId,
									getString(R.string.student_parent,
											nameView.getText().toString().trim())));
						} else {
							startActivity(Chat.newIntent(getActivity(), contactId, ""));
						}
						break;
					}
					case 13: {
						startActivity(Chat.newIntent(getActivity(), contactId, ""));
						break;
					}
				}
				break;

			default:
				super.onClick(view);
				break;
		}
	}

	/**
	 * Empties the relation list and the card levels together with the view. onContactLoaded
	 * refills them on the next load.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mRelations != null) {
			mRelations.clear();
		}
		if (mVipLevels != null) {
			mVipLevels.clear();
		}
	}

	/**
	 * Finds the section views that onContactLoaded fills, and wires the title's right button to
	 * onClick, which opens the edit screen.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSectionTitle = (TextView) view.findViewById(R.id.section_title);
		mSection = view.findViewById(R.id.section);
		mRelationsLayout = (LinearLayout) view.findViewById(R.id.relations);

		ViewUtils.setRightButton(view, this).setText(
				R.string.student_or_parent_action_edit);
	}
}
