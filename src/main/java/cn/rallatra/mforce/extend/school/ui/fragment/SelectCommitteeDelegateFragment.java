/*
 * Shows a contact list for choosing a parent committee delegate. Tapping a contact submits it
 * through AnswerCache, together with its organization id, the fixed level "5" and the relations of
 * the contact this screen shows. onResponse then reports the outcome and, on success, returns the
 * chosen contact id.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.base.MessageHost;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * 选择家长委员
 *
 */
public final class SelectCommitteeDelegateFragment extends ContactDetailFragment {

	private String selectedContactId;
	
	/**
	 * Only contact_id and contact_name are copied from the intent.
	 */
	public static SelectCommitteeDelegateFragment newInstance(Intent i) {
		SelectCommitteeDelegateFragment f = new SelectCommitteeDelegateFragment();
		Bundle args = new Bundle();
		args.putString("contact_id", i.getStringExtra("contact_id"));
		args.putString("contact_name", i.getStringExtra("contact_name"));
		f.setArguments(args);
		return f;
	}

	@Override
	protected void initViews(View view) {
		ViewUtils.setTitle(getActivity(), R.string.selected_parent_committee_delegate);
	}

	/**
	 * These three flags turn off the switch buttons and the student list and turn on the
	 * open-status display in the parent view.
	 */
	@Override
	protected boolean usesSwitchButtons() {
		return false;
	}

	@Override
	protected boolean isStudentListEnabled() {
		return false;
	}

	@Override
	protected boolean isOpenStatusEnabled() {
		return true;
	}

	@Override
	protected void onItemClicked(Contact contact) {
		// Kept in a field because onResponse puts this id into the result intent once
		// the server answers.
		this.selectedContactId = contact.getContactId();
		String organizationId = contact.getOrgId();
		String level = "5";
		// Relations are queried for getContactId(), the contact this screen belongs to, not for
		// the tapped one.
		ArrayList<ContactQuery2> students = ContactQuery2.queryContactRelations(getActivity(), getContactId(), UserInfo.getInstance().getUserId());
		// The progress dialog shows only when the submit call reports that it was sent.
		if (new AnswerCache(getActivity()).submitCommitteeDelegate(this.selectedContactId, organizationId, level, students, this)) {
			showProgress(getString(R.string.submitting_data));
		}
	}

	@Override
	public void onResponse(Response response) {
		// Responses that arrive after the fragment is detached are dropped before any dialog or
		// resource is touched.
		if (!isAdded()) {
			return;
		}
		dismissProgress();
		// Only header type 770 is handled: result code 1 shows success and delivers the id, and
		// any other code shows failure. Other types only dismiss the progress dialog.
		switch (response.getHeader().getType()) {
		case 770:
			if (response.getResultCode() == 1) {
				((MessageHost) this).showToast(R.string.action_successful);
				Intent i = new Intent();
				i.putExtra("contact_id", this.selectedContactId);
				deliverResult(i);
			} else {
				((MessageHost) this).showToast(R.string.action_failed);
			}
			break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.contact_list;
	}
}
