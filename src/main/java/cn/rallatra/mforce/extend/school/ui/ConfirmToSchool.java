/*
 * Activity that hosts ConfirmToSchoolFragment; newIntent packs student, message, app and person
 * ids into the intent, and the fragment receives the whole intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.ConfirmToSchoolFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ConfirmToSchool extends MFBaseFragmentActivity {

	public static Intent newIntent(Context packageContext, String studentId,
			String msgId, String appId, String personId) {
		Intent intent = new Intent(packageContext, ConfirmToSchool.class);

		// The values go in a Bundle that putExtras copies into the intent, so each reads back as
		// an ordinary string extra under the same key.
		Bundle bundle = new Bundle();
		bundle.putString("student_id", studentId);
		bundle.putString("msg_id", msgId);
		bundle.putString("app_id", appId);
		bundle.putString("person_id", personId);

		intent.putExtras(bundle);

		return intent;
	}

	public static ConfirmToSchoolFragment createFragment(Intent intent) {

		return ConfirmToSchoolFragment.newInstance(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// On a restore the fragment manager keeps the fragment it re-added, so none is created
		// here.
		if (savedInstanceState != null) {
			return;
		}
		ConfirmToSchoolFragment fragment = createFragment(getIntent());

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}
}
