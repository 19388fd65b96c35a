/*
 * Lists the contacts of one organization and, on a tap, opens SelectOrgPerson for the tapped
 * contact. The filter ids from the arguments are passed on to that picker. A successful answer is
 * forwarded unchanged through deliverResult.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.ContactSelectFragment;
import cn.ixdevan.sxyf.R;

/**
 * 选择其他班级学生
 *
 */
public final class SelectClassStudentFragment extends ContactSelectFragment {

	private String organizationId;

	private String[] filterIds;

	public static SelectClassStudentFragment newInstance(String organizationId, String orgName, String[] filterIds) {
		SelectClassStudentFragment f = new SelectClassStudentFragment();
		Bundle args = new Bundle();
		args.putString("title", orgName);
		args.putString("organization_id", organizationId);
	    args.putStringArray("filter_ids", filterIds);
		f.setArguments(args);
		return f;
	}

	/**
	 * The fields are filled before super.onCreate runs, so getOrganizationIds already returns the
	 * id if the parent asks for it during its own onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		organizationId = args.getString("organization_id");
	    filterIds = args.getStringArray("filter_ids");
		super.onCreate(savedInstanceState);
	}

	/**
	 * A one-element array, whose element is null if the argument was missing.
	 */
	@Override
	protected String[] getOrganizationIds() {
		return new String[] { organizationId };
	}

	@Override
	protected int getItemLayout() {
		return 512;
	}

	@Override
	protected synchronized void onItemClicked(Contact contact) {
		if (contact != null) {
			Context activity = getActivity();
			Intent it = SelectOrgPerson.newSelectIntent(activity, filterIds,
					contact.getContactId(), contact.getName(),
					activity.getString(
							R.string.please_select_other_class_student), organizationId);
			startActivityForResult(it, 0);
		}
	}
	
	/**
	 * Only a RESULT_OK answer with data for request code 0 is forwarded. Every other result is
	 * dropped without calling super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 0:
				deliverResult(data);
				break;
			default:
				break;
			}
		}
	}

}
