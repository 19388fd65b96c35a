/*
 * Activity that hosts ActivatedInfoFragment for one organization, passing its whole launch intent
 * to that fragment.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.fragment.ActivatedInfoFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ActivatedInfo extends MFBaseFragmentActivity {

	/**
	 * The organization id is stored under "organization_id"; because the fragment receives the
	 * whole intent, this is the key it gets.
	 */
	public static Intent newIntent(Context packageContext, String organizationId) {
		Intent intent = new Intent(packageContext, ActivatedInfo.class);
		intent.putExtra("organization_id", organizationId);
		return intent;
	}
	public static Fragment createFragment(Intent intent) {
		return ActivatedInfoFragment.newInstance(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// After a restore the fragment manager has already brought back the fragment added
		// earlier, so replacing it here would throw away that fragment and its state.
		if (savedInstanceState != null) {
			return;
		}
		// Builds the fragment straight from the intent, the same way createFragment does.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, ActivatedInfoFragment.newInstance(getIntent()))
				.commit();
	}
}
