/*
 * Activity that chooses between a teacher and a parent leave-school fragment from the contact type
 * in its launch intent and installs it.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.ParentLeaveSchoolFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.TeacherLeaveSchoolFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ConfirmLeaveSchool extends MFBaseFragmentActivity {

	/**
	 * Shared by newIntent and createFragment, so the int written under this key is the one read
	 * back.
	 */
	private static String contactTypeKey = "contact_type";

	public static Intent newIntent(Context packageContext, String studentId,
			int contactType, String msgId, String appId, String personId) {

		Intent intent = new Intent(packageContext, ConfirmLeaveSchool.class);

		Bundle bundle = new Bundle();
		bundle.putString("student_id", studentId);
		bundle.putInt(contactTypeKey, contactType);
		bundle.putString("msg_id", msgId);
		bundle.putString("app_id", appId);
		bundle.putString("person_id", personId);

		intent.putExtras(bundle);

		return intent;
	}

	public static TeacherLeaveSchoolFragment createFragment(Intent intent) {

		// contact type defaults to 1 when the extra is missing
		int contactType = 1;
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey(contactTypeKey)) {
			contactType = bundle.getInt(contactTypeKey);
		}

		// A type of 1 gives TeacherLeaveSchoolFragment and any other value the parent fragment;
		// for example 2 leads to ParentLeaveSchoolFragment.newInstance2. Both branches yield
		// TeacherLeaveSchoolFragment, so the parent factory's result is of that type too.
		return (1 == contactType) ? TeacherLeaveSchoolFragment
				.newInstance(intent) : ParentLeaveSchoolFragment
				.newInstance2(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// With no saved-state check, every creation, restores included, installs a new fragment
		// chosen from the intent.
		TeacherLeaveSchoolFragment fragment = createFragment(getIntent());

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

}
