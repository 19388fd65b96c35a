/*
 * Selector widget that opens an entity picker on click and records the chosen id and text. It
 * restores both from the message's CourseGrade extension and blocks form submission when a
 * required value is missing.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.CourseGrade;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

/**
 * Lets the user pick a school entity and keeps the selected id and text.
 */
public class SchoolEntitySelector extends ListWidget {

	private boolean ready = false;
	private String selectedId;
	private String selectedText;

	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only an OK result with data and request 3058 is handled here; every other case is passed
		// to the superclass.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data == null) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			switch (requestCode) {
			// result of the entity picker started in select()
			case 3058: {
				if (data.hasExtra("selected_id")) {
					selectedId = data.getStringExtra("selected_id");
				}
				if (data.hasExtra("selected_text")) {
					selectedText = data.getStringExtra("selected_text");
					// The value text is updated only when selected_text is present; a null value
					// is shown as an empty string.
					setValueText(selectedText == null ? "" : selectedText);
				}
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}



	@Override
	protected final void onMessage(WidgetDataHolder data) {
		super.onMessage(data);

		String extension = data.getMsgData().getExtension();
		if (StringUtils.isEmpty(extension)) {
			return;
		}
		// If parsing returns null, the current selection is kept unchanged.
		CourseGrade value = CourseGrade.parse(extension);
		if (value != null) {
			setValueText(value.getGradeName());
			this.selectedId = value.getGradeId();
			this.selectedText = value.getGradeName();
		}
	}


	@Override
	protected final boolean onTaskDone(WidgetDataHolder data,boolean checkFormType) {
		// The task fails only when the form is being checked, no text is selected and the property
		// is marked required.
		if (checkFormType && StringUtils.isEmpty(selectedText)) {
			if(ActionRouter.isRequired(getProperty())){
				ActionRouter.showToast(getWidgetContext(), getRequiredTip());
				return false;
			}
		}
		return true;
	}

	private final void select() {
		// The current selectedId is passed to the picker, and it is null before any selection or
		// restored message.
		Intent intent = SelectEntityList.newTeacherGradeIntent(getWidgetContext()
				.getContext(), selectedId);
		ActionRouter.startActivityForResult(getWidgetContext(), intent,
				3058);

	}

	public final String getSelectedId() {
		return selectedId;
	}

	public final String getSelectedText() {
		return selectedText;
	}

	@Override
	public void onClick(View v) {
		select();
	}



}
