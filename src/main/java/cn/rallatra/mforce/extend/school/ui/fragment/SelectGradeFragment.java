/*
 * Lets the user pick a grade, either from existing grade contacts or by creating one through the
 * add editor. Both paths end the same way. Without supportServer the chosen id and name go
 * straight to finishWithSelection. With it, moveClass first asks the server to place the class
 * classContactId under the grade, and onResponse finishes with the grade id the server reports.
 * selectedGradeName carries the label across that request, since the response yields only an id.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.PimInfo;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGradeFragment extends ClassSelectFragment {
	/**
	 * Read from the support_server argument; false when absent.
	 */
	private boolean supportServer;
	/**
	 * Contact id of the class to move; null when the argument is absent.
	 */
	private String classContactId;
	/**
	 * Set just before moveClass and read in onResponse.
	 */
	private String selectedGradeName;

	public static SelectGradeFragment newInstance(String selectedId, boolean supportServer, String classContactId) {
		SelectGradeFragment f = new SelectGradeFragment();
		Bundle args = new Bundle();
		args.putString("selected_id", selectedId);
		args.putBoolean("support_server", supportServer);
		args.putString("class_contact_id", classContactId);
		f.setArguments(args);

		return f;
	}

	public SelectGradeFragment() {
	}

	@Override
	protected boolean isDisplayAll() {
		// Display-all follows multi-select, so subclasses that return false from isMultiSelect
		// also turn it off.
		return isMultiSelect();
	}

	@Override
	protected void loadData() {
		String userId = UserInfo.getInstance().getUserId();
		int[] contactTypes = new int[] {
				10
		};
		// Ids are compared as integers, so "9" sorts before "10", where text order would put "10"
		// first.
		final String ORDER_BY = "CAST(_id AS INTEGER) ASC";
		ArrayList<Contact> contacts = Contact.listByTypeNames(getActivity(), contactTypes, null, ORDER_BY, userId);

		setItems(contacts);
	}

	@Override
	protected ArrayList<Contact> loadItems() {
		String userId = UserInfo.getInstance().getUserId();
		ArrayList<Contact> contacts = Contact.listByIdsAndOrg(getActivity(), new int[] {
				10
		}, null, null, userId);

		return contacts;
	}

	@Override
	protected final void onAddClicked() {
		startActivityForResult(OrganizationManagementEditor.createHintIntent(getActivity(), getString(R.string.add_grade_title), getString(R.string.add_grade_hint)), 0);
	}

	@Override
	protected final String getExistingTabTitle() {
		return getString(R.string.select_grade_from_existed);
	}

	@Override
	protected final String getAddTabTitle() {
		return getString(R.string.select_grade_from_add);
	}

	@Override
	protected final String getAddActionTitle() {
		return getString(R.string.select_grade_action_add);
	}


	/**
	 * Request 0 is the editor from openAdd. With supportServer the class moves into the new grade
	 * as into a picked one; otherwise its id and name finish the selection directly, and a missing
	 * id becomes "0".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0 :
					String name = data.getStringExtra("text");
					long id = data.getLongExtra("contact_id", 0);
					if (supportServer) {
						selectedGradeName = name;
						moveClass(String.valueOf(id));
						break;
					}
					finishWithSelection(String.valueOf(id), name);
					break;

				default :
					super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final void onTextSelected(int position, String text) {
		position -= getListView().getHeaderViewsCount();
		// getItems() is indexed without headers, so the position must already be reduced.
		Contact contact = (Contact) getItems().get(position);

		if (supportServer) {
			selectedGradeName = text;
			moveClass(contact.getContactId());
		} else {
			finishWithSelection(contact.getContactId(), text);
		}

	}

	/**
	 * Moves the class into the grade on the server; onResponse finishes. classContactId, the grade
	 * id and the school id must all parse as longs; Long.parseLong throws NumberFormatException
	 * otherwise.
	 */
	private void moveClass(String parentContactId) {
			SchoolContactManager m = new SchoolContactManager(getActivity());

			String loginUserId = UserInfo.getInstance().getUserId();
			String grandContactId = classContactId;

			JsonData jd = new JsonData();
			String selectedCompanyId = UserRole.getSchoolId(getActivity(), UserInfo.getInstance().getUserId());
			List<OrgUser> orgUsers = new ArrayList<>();
			long classId = Long.parseLong(grandContactId);
			long p = Long.parseLong(parentContactId != null ? parentContactId : "");
			long companyId = Long.parseLong(selectedCompanyId);
			String relationType = String.valueOf(11);
			OrgUser orgUser = new OrgUser();
			orgUser.setClassId(classId);
			orgUser.setContactId(p);
			orgUser.setCompanyId(companyId);
			orgUser.setRelationType(relationType);
			orgUser.setOrgRole("1");
			orgUsers.add(orgUser);

			jd.setUsers(orgUsers);

			// Progress is shown only when updateContacts returns true.
			if (m.updateContacts(loginUserId, jd, new RequestCallback(this))) {
				this.showProgress((CharSequence) this.getString(R.string.submitting_data));
			}
	}

	@Override
	public final void onResponse(Response r) {
		// The parent handles the response first.
		super.onResponse(r);

		// Skips all UI work when the fragment is no longer attached.
		if (isAdded()) {
			dismissProgress();
			switch (r.getHeader().getType()) {
				case 1283 :
					// Success needs status 2 and result code 1; anything else falls through to
					// showError.
					if (2 == r.getStatus()) {
						PimInfoResp resp = (PimInfoResp)r.getData();
						if (resp != null && 1 == resp.getResultCode()) {
							// the answer names the moved class: its organisation is now the grade
							PimInfo pimInfo = resp.getPimInfo();
							if (pimInfo != null) {
								List<OrgUser> orgUsers = pimInfo.getUsers();
								if (orgUsers != null && ! orgUsers.isEmpty()) {
									OrgUser orgUser = pimInfo.getUsers().get(0);
									if (orgUser != null) {
										// The grade id comes from the org id in the server's
										// answer, not from the id that was sent.
										String gradeId = String.valueOf(orgUser.getOrgId());
										String gradeName = selectedGradeName;
										finishWithSelection(gradeId, gradeName);
									}
								}
							}
							// A success answer with no users breaks out here without finishing or
							// showing an error, so the screen stays open.
							break;
						}
					}
					ErrorHandler.showError(getActivity(), r);
					break;

				default :
					break;
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.setTitle(view, R.string.select_grade_second_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("support_server")) {
				supportServer = args.getBoolean("support_server", false);
			}
			if (args.containsKey("class_contact_id")) {
				classContactId = args.getString("class_contact_id");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition takes the raw position including headers, so that raw position is
		// passed on, and onTextSelected removes the headers itself.
		Object item = parent.getItemAtPosition(position);
		String itemText = this.getItemLabel(item);

		onTextSelected(position, itemText);
	}
}
