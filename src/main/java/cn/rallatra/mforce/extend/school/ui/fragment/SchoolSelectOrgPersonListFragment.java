package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.extend.school.ui.SelectPersonList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.PriorityItem;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks people through their orgs. selectedIds is the flat list of chosen member ids. orgMembers
 * maps each org id to all of its members, and selectedOrgMembers maps it to the chosen subset.
 * refreshTeacherIds rebuilds selectedOrgMembers from selectedIds, so selectedIds decides what is
 * selected.
 */
public class SchoolSelectOrgPersonListFragment extends SchoolSelectClassFragment {

	private HashMap<String, ArrayList<String>> orgMembers;

	private HashMap<String, ArrayList<String>> selectedOrgMembers;

	public static SchoolSelectOrgPersonListFragment newInstance(Intent intent) {
		final SchoolSelectOrgPersonListFragment frag = new SchoolSelectOrgPersonListFragment();
		final Bundle args = new Bundle();
		args.putInt("get_flags", intent.getIntExtra("get_flags", 0));
		args.putStringArray("selected_ids_in", intent.getStringArrayExtra("selected_ids_in"));
		args.putStringArray("filter_ids", intent.getStringArrayExtra("filter_ids"));
		args.putString("title", intent.getStringExtra("title"));
		// The select type is fixed to "select_org". onLoadFinished builds the org member maps only
		// for this type.
		args.putString("select_type", "select_org");
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Formats chosen versus total for one org. With 3 of 25 members chosen, the format gets 3 and
	 * 25. An org missing from either map counts as 0 there.
	 */
	@Override
	protected String formatSelectedCount(String id) {
		int selectedCount = 0;
		int allCount = 0;
		if (selectedOrgMembers != null && selectedOrgMembers.containsKey(id)) {
			ArrayList<String> members = selectedOrgMembers.get(id);
			if (members == null) {
				selectedCount = 0;
			} else {
				selectedCount = members.size();
			}
		}
		if (orgMembers != null && orgMembers.containsKey(id)) {
			ArrayList<String> members = orgMembers.get(id);
			if (members == null) {
				allCount = 0;
			} else {
				allCount = members.size();
			}
		}
		return getString(R.string.contact_list_select_item_count_fmt, selectedCount, allCount);
	}

	@Override
	protected boolean isItemChecked(Contact contact) {
		return selectedIds != null && selectedIds.contains(contact.getContactId());
	}

	@Override
	protected boolean hasSelectedMembers(Contact contact) {
		// Only the presence of a key is checked, not the size of its list.
		return selectedOrgMembers != null && selectedOrgMembers.containsKey(contact.getContactId());
	}

	@Override
	protected boolean isSelectAllEnabled() {
		return true;
	}

	@Override
	protected void submitSelection() {
		// An empty selection is returned as null, not as an empty array.
		String[] selects = null;
		if (selectedIds != null && !selectedIds.isEmpty()) {
			selects = selectedIds.toArray(new String[selectedIds.size()]);
		}
		if (isForResult()) {
			finishWithResult(SelectPersonList.resultIntent(selects));
		} else {
			final FragmentActivity activity = getActivity();
			if (activity instanceof SelectPersonList) {
				((SelectPersonList) activity).returnResult(selects);
			}
		}
	}

	@Override
	protected void updateOkButton() {
		int selectedCount = 0;
		if (selectedIds != null) {
			selectedCount = selectedIds.size();
		}
		if (okButton != null) {
			if (selectedCount > 0) {
				okButton.setText(getString(R.string.ok_count, selectedCount));
			} else {
				okButton.setText(R.string.ok);
			}
		}
	}

	@Override
	protected void updateSelectAll() {
		// Compares sizes only. 10 chosen ids against 10 known ids counts as all selected.
		this.selectAll = this.allIds != null && this.selectedIds != null && allIds.size() == selectedIds.size();
	}

	@Override
	protected void applySelectAll() {
		// Does nothing until the org member map has been loaded.
		if (orgMembers != null) {
			if (this.selectedOrgMembers == null) {
				this.selectedOrgMembers = new HashMap<String, ArrayList<String>>();
			}
			if (this.selectedIds == null) {
				this.selectedIds = new ArrayList<String>();
			}
			for (Map.Entry<String, ArrayList<String>> entry : orgMembers.entrySet()) {
				String classId = entry.getKey();
				ArrayList<String> members = entry.getValue();
				for (String member : members) {
					if (this.selectAll) {
						if (!this.selectedIds.contains(member)) {
							this.selectedIds.add(member);
						}
					} else {
						if (selectedIds.contains(member)) {
							selectedIds.remove(member);
						}
					}
				}
				// Under select-all, each org's entry is the same list object as in orgMembers, not
				// a copy.
				if (selectAll) {
					if (selectedOrgMembers.containsKey(classId)) {
						selectedOrgMembers.remove(classId);
					}
					selectedOrgMembers.put(classId, members);
				} else {
					if (selectedOrgMembers.containsKey(classId)) {
						selectedOrgMembers.remove(classId);
					}
				}
			}
			// If ids are still missing after the per-org pass, selectedIds is refilled with every
			// id in allIds.
			if (selectAll && selectedIds.size() < allIds.size()) {
				selectedIds.clear();
				selectedIds.addAll(allIds);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View child, int position, long id) {
		if (parent instanceof ListView) {
			if (parent.getCount() - ((ListView) parent).getHeaderViewsCount() < 0) {
				return;
			}
		}
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Contact) {
			Contact contact = (Contact) item;
			// A type 2 row toggles all its members at once. If the org already has an entry, its
			// chosen members leave selectedIds. Otherwise its full member list is added.
			if (2 == contact.getType()) {
				String classId = contact.getContactId();
				ArrayList<String> members = null;
				if (this.orgMembers != null && this.orgMembers.containsKey(classId)) {
					members = this.orgMembers.get(classId);
				} else {
					// Members of an org not in the cached map are queried directly. The result is
					// not stored in orgMembers.
					members = ContactQuery2.queryMemberIds(getActivity().getApplicationContext(), new String[]{classId}, UserInfo.getInstance().getUserId(), new int[]{1});
				}
				if (members != null && !members.isEmpty()) {
					if (selectedOrgMembers == null) {
						selectedOrgMembers = new HashMap<String, ArrayList<String>>();
					}
					if (selectedIds == null) {
						selectedIds = new ArrayList<String>();
					}
					if (selectedOrgMembers.containsKey(classId)) {
						ArrayList<String> selectedMembers = selectedOrgMembers.get(classId);
						if (selectedMembers != null && !selectedMembers.isEmpty()) {
							for (String selectedMember : selectedMembers) {
								if (selectedIds.contains(selectedMember)) {
									selectedIds.remove(selectedMember);
								}
							}
						}
						selectedOrgMembers.remove(classId);
					} else {
						selectedOrgMembers.put(classId, members);
						// addAll does not skip ids that are already in selectedIds.
						selectedIds.addAll(members);
					}
					// selectedOrgMembers is rebuilt from selectedIds here, so the entry just put
					// or removed is recomputed at once.
					refreshTeacherIds();
					refreshList();
				}
			} else if (1 == contact.getType()
					|| 12 == contact.getType()) {
				if (selectedIds == null) {
					selectedIds = new ArrayList<String>();
				}
				if (!selectedIds.contains(contact.getContactId())) {
					selectedIds.add(contact.getContactId());
				} else {
					selectedIds.remove(contact.getContactId());
				}
				refreshTeacherIds();
				refreshList();
			} else {
				super.onItemClick(parent, child, position, id);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_in: {
			Contact contact = (Contact) v.getTag();
			if (contact != null) {
				ArrayList<String> currOrgTeacherIds = null;
				String[] currOrgTeacherIdsArray = null;
				String[] filterIds = null;
				String classId = contact.getContactId();
				if (selectedOrgMembers != null && selectedOrgMembers.containsKey(classId)) {
					currOrgTeacherIds = selectedOrgMembers.get(classId);
				}
				if (currOrgTeacherIds != null && !currOrgTeacherIds.isEmpty()) {
					currOrgTeacherIdsArray = currOrgTeacherIds.toArray(new String[currOrgTeacherIds.size()]);
					filterIds = currOrgTeacherIds.toArray(new String[currOrgTeacherIds.size()]);
				}
				// Request code 4006 must match the case in onActivityResult. This org's chosen
				// members are passed both as the preselection and as the filter ids.
				startActivityForResult(SelectOrgPerson.newSelectIntentByType(getActivity(), currOrgTeacherIdsArray, filterIds, contact.getContactId(), contact.getName(), 1, null), 4006);
			}
			break;
		}
		case R.id.title_right_btn: {
			InputUtils.hideSoftInput(getActivity(), getSearchBar().getInputView().getWindowToken());
			submitSelection();
			break;
		}
		case R.id.title_left_btn: {
			// 隐藏输入法
			if (getSearchBar() != null) {
                InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
            }
            getActivity().onBackPressed();
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case 4006: {
					// Replaces this org's selection. Its previously chosen members leave
					// selectedIds first, then the returned ids are added.
					String classId = data.getStringExtra("contact_id");
					//清空源选择状态
					if (selectedOrgMembers != null && selectedOrgMembers.containsKey(classId)) {
						if (selectedIds != null) {
							ArrayList<String> selectedOrgTeacherIds = selectedOrgMembers.get(classId);
							if (selectedOrgTeacherIds != null && !selectedOrgTeacherIds.isEmpty()) {
								for (String selectedOrgTeacherId : selectedOrgTeacherIds) {
									if (selectedIds.contains(selectedOrgTeacherId)) {
										selectedIds.remove(selectedOrgTeacherId);
									}
								}
							}
						}
					}
					//更新选择状态
					String[] selected = data.getStringArrayExtra("selected_ids_out");
					if (selected != null && selected.length >= 0) {
						ArrayList<String> selectedList = new ArrayList<String>();
						Collections.addAll(selectedList, selected);
						if (!selectedList.isEmpty()) {
							if (selectedOrgMembers == null) {
								selectedOrgMembers = new HashMap<String, ArrayList<String>>();
							}
							if (selectedIds == null) {
								selectedIds = new ArrayList<String>();
							}
							// This entry is recomputed from selectedIds by refreshTeacherIds right
							// after.
							selectedOrgMembers.put(classId, selectedList);
							selectedIds.addAll(selectedList);
							refreshTeacherIds();
							refreshList();
						}
					} else {
						refreshTeacherIds();
						refreshList();
					}
					break;
				}
				default: {
					super.onActivityResult(requestCode, resultCode, data);
					break;
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The maps are cleared together with the view. onLoadFinished queries orgMembers again
		// when the map is empty.
		if (orgMembers != null) {
			orgMembers.clear();
		}
		if (selectedOrgMembers != null) {
			selectedOrgMembers.clear();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String title = null;
		Bundle arg = getArguments();
		if (arg != null && arg.containsKey("title")) {
			title = arg.getString("title");
		}
		// A missing or empty title argument falls back to the default contact list title.
		if (StringUtils.isEmpty(title)) {
			title = getString(R.string.contact_list_title);
		}
		ViewUtils.setTitle(view, title);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The org maps are filled before the superclass handles the loaded data.
		if (data != null && "select_org".equals(getSelectType())) {
			final List<Contact> items = (List<Contact>) data;
			if (!items.isEmpty()) {
				if (orgMembers == null || orgMembers.isEmpty()) {
					// Queried once and reused until onDestroyView clears the map.
					orgMembers = ContactQuery2.loadGroupMembers(getActivity(), UserInfo.getInstance().getUserId(), String.valueOf(1), new String[]{String.valueOf(2)});
				}
				for (Object object : items) {
					if (object instanceof Contact) {
						// PriorityItem rows are skipped even though they are also Contacts.
						if (object instanceof PriorityItem) {
							// Ignore
						} else {
							Contact contact = (Contact) object;
							if (contact != null && 2 == contact.getType()) {
								String classId = contact.getContactId();
								ArrayList<String> members = orgMembers.get(classId);
								if (orgMembers == null) {
									orgMembers = new HashMap<String, ArrayList<String>>();
								}
								if (selectedOrgMembers == null) {
									selectedOrgMembers = new HashMap<String, ArrayList<String>>();
								}
								if (members != null) {
									// Each loaded org adds its members to allIds and records which
									// of them are already selected.
									addClassSelection(members, classId);
								}
							}
						}
					}
				}
			}
		}
		super.onLoadFinished(loader, data);
	}
	
	/**
	 * 添加org选择
	 */
	private void addClassSelection(final ArrayList<String> items, String classOrgId) {
		if (items == null || items.isEmpty()) {
			return;
		}
		if (this.allIds == null) {
			this.allIds = new ArrayList<String>();
		}
		for (String item : items) {
			if (!this.allIds.contains(item)) {
				allIds.add(item);
			}
		}
		if (selectedIds != null && !selectedIds.isEmpty()) {
			if (items != null && !items.isEmpty()) {
				if (selectedOrgMembers == null) {
					selectedOrgMembers = new HashMap<String, ArrayList<String>>();
				}
				for (String item : items) {
					if (selectedIds.contains(item)) {
						if (!selectedOrgMembers.containsKey(classOrgId)) {
							selectedOrgMembers.put(classOrgId, new ArrayList<String>());
						}
						ArrayList<String> idss = selectedOrgMembers.get(classOrgId);
						if (!idss.contains(item)) {
							idss.add(item);
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds selectedOrgMembers from scratch out of selectedIds and orgMembers. An org with no
	 * chosen member gets no key, so hasSelectedMembers is false for it. Does nothing before
	 * orgMembers is loaded.
	 */
	private void refreshTeacherIds() {
		if (orgMembers == null) {
			return;
		}
		if (selectedOrgMembers == null) {
			selectedOrgMembers = new HashMap<String, ArrayList<String>>();
		}
		selectedOrgMembers.clear();
		for (Map.Entry<String, ArrayList<String>> teacherIds : orgMembers.entrySet()) {
			String classOrgId = teacherIds.getKey();
			ArrayList<String> ids = teacherIds.getValue();
			if (ids != null && !ids.isEmpty()) {
				addClassSelection(ids, classOrgId);
			}
		}
	}

}
