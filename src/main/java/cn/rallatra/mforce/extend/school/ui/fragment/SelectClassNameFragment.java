/*
 * Lists the non-empty names of one class's members as choices, without an add row. onDataReady
 * queries the members of the class whose id is in the arguments, and AnswerCache.buildItems turns
 * the names into list items.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.ContactQuery2;

import java.util.ArrayList;

/**
 * 
 * 选择班级名
 *
 */
public final class SelectClassNameFragment extends SelectCourseFragment {

	/**
	 * Stores the class id and the current text; onDataReady reads class_id from these arguments.
	 */
	public static SelectClassNameFragment newInstance10(String classId,
			String selectedText) {
		final SelectClassNameFragment newFragment = new SelectClassNameFragment();
		final Bundle args = new Bundle();
		args.putString("class_id", classId);
		args.putString("selected_text", selectedText);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	protected boolean isShowAdd() {
		return false;
	}
	
	@Override
	protected void onDataReady() {
		final Bundle args = getArguments();
		final String classId = args.getString("class_id");
		final ArrayList<ContactQuery2> students = ContactQuery2.queryClassMembers(getActivity(),
				classId, UserInfo.getInstance().getUserId());
		// names stays null when no member has a non-empty name, and that null is passed to
		// buildItems as it is.
		ArrayList<String> names = null;
		if (students != null && !students.isEmpty()) {
			for (ContactQuery2 student : students) {
				final String name = student.getName();
				if (!StringUtils.isEmpty(name)) {
					if (names == null) {
						names = new ArrayList<String>();
					}
					names.add(name);
				}
			}
		}
		setItems(AnswerCache.buildItems(names));
	}
	
	@Override
	public String getItemText(Object item) {
		// Items are cast straight to String, so any other item type throws ClassCastException.
		return (String) item;
	}
}
