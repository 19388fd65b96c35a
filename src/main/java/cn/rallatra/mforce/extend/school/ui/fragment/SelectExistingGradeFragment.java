/*
 * A SelectGradeFragment variant that lists the members of the current user's organisation and
 * allows only one pick, which through the parent's isDisplayAll also turns display-all off. It
 * sets only selected_id, so supportServer stays false and a pick finishes straight away.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;

public final class SelectExistingGradeFragment extends SelectGradeFragment {
	
	public static SelectExistingGradeFragment newInstance(String selectedId) {
		SelectExistingGradeFragment f = new SelectExistingGradeFragment();
		Bundle args = new Bundle();
		args.putString("selected_id", selectedId);
		f.setArguments(args);
		
		return f;
	}

	public SelectExistingGradeFragment() {
	}
	
	@Override
	protected final ArrayList<Contact> loadItems() {
		String userId = UserInfo.getInstance().getUserId();
		ArrayList<Contact> contacts = Contact.listOrgMembers(getActivity(), userId, UserInfo.getInstance().getUserId());
		return contacts;
	}

	@Override
	protected final boolean isMultiSelect() {
		return false;
	}
}
