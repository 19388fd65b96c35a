/*
 * Activity hosting ContactDetailFragment: newIntent stores a container id and class name, and
 * createFragment passes both to the fragment.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.fragment.ContactDetailFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ClassParent extends MFBaseFragmentActivity {

	/**
	 * containerId is stored under "contact_id" and className under "contact_name", the keys
	 * createFragment reads back.
	 */
	public static Intent newIntent(Context packageContext, String containerId,
			String className) {
		return new Intent(packageContext, ClassParent.class)
				.putExtra("contact_id", containerId)
				.putExtra("contact_name", className);
	}

	public static Fragment createFragment(Intent intent) {

		return ContactDetailFragment
				.newInstance(intent.getStringExtra("contact_id"),
						intent.getStringExtra("contact_name"));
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
		Fragment fragment = createFragment(getIntent());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

	}
}
