/*
 * Activity hosting StudentInfoFragment: newIntent stores a contact id, createFragment hands it to
 * the fragment, and onCreate installs that fragment once while back presses reach ViewUtils first.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.StudentInfoFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class EditStudent extends MFBaseFragmentActivity {
	public static Intent newIntent(Context packageContext, String contactId) {
		Intent intent = new Intent(packageContext, EditStudent.class);
		intent.putExtra("contact_id", contactId);
		return intent;
	}

	/**
	 * An intent without "contact_id" gives the fragment a null id.
	 */
	public static StudentInfoFragment createFragment(Intent intent) {
		return StudentInfoFragment.newInstance(intent
				.getStringExtra("contact_id"));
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
		// A restored instance keeps its re-added fragment, so no new one is created.
		if (savedInstanceState != null) {
			return;
		}
		final StudentInfoFragment edit = createFragment(getIntent());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, edit).commit();
	}
}
