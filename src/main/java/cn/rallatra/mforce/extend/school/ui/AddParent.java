/*
 * Activity hosting AddParentFragment: newIntent packs a name and contact id, createFragment turns
 * the intent extras into the fragment's arguments, and onCreate installs that fragment once.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.AddParentFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class AddParent extends MFBaseFragmentActivity {

	/**
	 * Stores only "name" and "contact_id"; "is_editor" and "json_string" are not set here, so
	 * createFragment reads false and null for them.
	 */
	public static Intent newIntent(Context packageContext, String name,String contactId) {
		Intent intent = new Intent(packageContext, AddParent.class);
		intent.putExtra("name", name);
		intent.putExtra("contact_id", contactId);
		return intent;
	}

	/**
	 * Absent extras come back as defaults, false for "is_editor" and null for each string, and are
	 * passed on as they are.
	 */
	public static AddParentFragment createFragment(Intent intent) {
		return AddParentFragment.newInstance(
				intent.getBooleanExtra("is_editor", false),
				intent.getStringExtra("json_string"),
				intent.getStringExtra("name"),
				intent.getStringExtra("contact_id"));
	}

	@Override
	public void onBackPressed() {
		// The back key goes to ViewUtils.interceptBackPressed first; the default handling runs
		// only when that returns false.
		if (!ViewUtils.interceptBackPressed(this)) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		// On a restore the fragment manager keeps the fragment it re-added, so no new one is
		// built.
		if (savedInstanceState != null) {
			return;
		}
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame,
						createFragment(getIntent())).commit();
	}
}
