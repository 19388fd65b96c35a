/*
 * Activity hosting AddStudentFragment; it has no intent builder, so launchers must set the
 * "class_id", "json_string" and "class_name" extras themselves.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.AddStudentFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class AddStudent extends MFBaseFragmentActivity {

	/**
	 * Any of the three extras that is absent reaches the fragment as null.
	 */
	public static AddStudentFragment createFragment(Intent intent) {
		return AddStudentFragment.newInstance(intent.getStringExtra("class_id"),
				intent.getStringExtra("json_string"),
				intent.getStringExtra("class_name"));
	}

	@Override
	public void onBackPressed() {
		// ViewUtils gets the back key first; the default handling runs only when it returns false.
		if (!ViewUtils.interceptBackPressed(this)) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		// A restored instance keeps its re-added fragment, so no transaction runs.
		if (savedInstanceState != null) {
			return;
		}
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame,
						createFragment(getIntent())).commit();
	}
}
