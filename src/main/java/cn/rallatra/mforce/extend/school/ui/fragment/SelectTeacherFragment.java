/*
 * A teacher picker built on ClassSelectFragment. loadItems searches the current user's contacts
 * with the query text given to newInstance, or "" when none was given. Only the existing-items tab
 * has a title; the add tab and add action titles are empty strings. Display-all is always off.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class SelectTeacherFragment extends ClassSelectFragment {
		
	/**
	 * From the text argument in onCreate; stays null when absent, and loadItems then searches with
	 * "".
	 */
	private String queryText;
	
	public static SelectTeacherFragment newInstance(String queryText) {
		Bundle args = new Bundle();
		args.putString("text", queryText);
		SelectTeacherFragment f = new SelectTeacherFragment();
		f.setArguments(args);
		return f;
	}
	
	public SelectTeacherFragment() {
	}

	@Override
	protected boolean isDisplayAll() {
		return false;
	}

	@Override
	protected ArrayList<Contact> loadItems() {
		String userId = UserInfo.getInstance().getUserId();
		return Contact.searchByInfo(getActivity(), userId, queryText != null ? queryText : "");
	}

	@Override
	protected final String getExistingTabTitle() {
		return getString(R.string.select_teacher_from_existed);
	}

	@Override
	protected final String getAddTabTitle() {
		return "";
	}

	@Override
	protected final String getAddActionTitle() {
		return "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("text")) {
				queryText = args.getString("text");
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.setTitle(view, R.string.select_teacher_title);
	}
}
