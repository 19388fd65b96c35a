/*
 * Activity hosting ContactUnOpenInfoFragment for one organization; newIntent stores its id and
 * name, and the fragment receives the whole launch intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.fragment.ContactUnOpenInfoFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ContactUnOpenInfo extends MFBaseFragmentActivity {

	public static Intent newIntent(Context packageContext, String organizationId, String organizationName) {
		Intent intent = new Intent(packageContext, ContactUnOpenInfo.class);
		intent.putExtra("organization_id", organizationId);
		intent.putExtra("organization_name", organizationName);
		return intent;
	}
	/**
	 * Builds the same fragment that onCreate installs, from any intent carrying these extras.
	 */
	public static Fragment createFragment(Intent intent) {
		return ContactUnOpenInfoFragment.newInstance(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// On a restore the fragment manager keeps the fragment it re-added, so replacing it would
		// discard its state.
		if (savedInstanceState != null) {
			return;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, ContactUnOpenInfoFragment.newInstance(getIntent()))
				.commit();
	}
}
