/*
 * Course picker that lists the current user's courses and can show an add row that opens the full
 * course list. A choice made there finishes this picker with the returned text. showAll decides
 * through shouldShowAdd whether the row appears, while isShowAdd always returns true. The
 * arguments are read in onCreate before super.onCreate runs.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * 
 * 选择课程
 *
 */
public final class SelectCourseFragment2 extends SelectCourseFragment {

	/**
	 * Set from the showAll argument, with false as the default, and returned by shouldShowAdd.
	 */
	private boolean showAll;
	
	/**
	 * The text passed in at creation, forwarded to the full course list when the add row is
	 * tapped.
	 */
	private String selectedText2;
	
	private View headerView;
	
	private View addView;
	
	public static SelectCourseFragment2 newInstance(String selectedText, boolean showAll) {
		final SelectCourseFragment2 newFragment = new SelectCourseFragment2();
		final Bundle args = new Bundle();
		args.putString("selected_text", selectedText);
		args.putBoolean("showAll", showAll);
		newFragment.setArguments(args);
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		showAll = args.getBoolean("showAll", false);
		selectedText2 = args.getString("selected_text");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		headerView= view.findViewById(R.id.header);
		addView = view.findViewById(R.id.add);
		// Clears the header background; onDataReady later shows or hides the header.
		ViewUtils.setBackground(headerView, (Drawable) null);
	}
	
	@Override
	protected void onAddClicked() {
		Intent intent = SelectEntityList.newCourseIntent(getActivity(), selectedText2, getString(R.string.select_all_course));
		startActivityForResult(intent, 4010);
	}

	@Override
	protected boolean shouldShowAdd() {
		return showAll;
	}

	@Override
	protected boolean isShowAdd() {
		return true;
	}

	@Override
	protected String getAddTitle() {
		return getString(R.string.select_all_course);
	}

	@Override
	protected String getTitle() {
		return "";
	}

	@Override
	protected void onDataReady() {
		// The same user id is passed for both parameters.
		final ArrayList<String> courses = AnswerCache.queryCourses(getActivity(), UserInfo.getInstance()
				.getUserId(), UserInfo.getInstance().getUserId());
		// The header is visible only when there are courses. This step is skipped if initViews did
		// not find both views.
		if (headerView != null && addView != null) {
			if (courses != null && !courses.isEmpty()) {
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.GONE);
			}
			ViewUtils.setBackground(addView, R.drawable.bg_pref_item_divider_none);
		}
		setItems(courses);
	}
	
	@Override
	public String getItemText(Object item) {
		return (String)item;
	}

	/**
	 * A 4010 answer ends this picker with the chosen text. OK answers with other request codes are
	 * ignored, and non-OK or null answers go to the parent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
			case 4010: {
				finishWithSelection(data.getStringExtra("selected_text"));
				break;
			}
			default:
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
