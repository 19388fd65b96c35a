/*
 * Activity hosting AddTeacherFragment; the fragment takes the whole launch intent, so this class
 * reads no extras itself.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.AddTeacherFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class AddTeacher extends MFBaseFragmentActivity {

	public static AddTeacherFragment createFragment(Intent intent) {
		return AddTeacherFragment.newInstance(intent);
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
