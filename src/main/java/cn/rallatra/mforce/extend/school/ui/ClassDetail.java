/*
 * Activity showing ClassInfoFragment, handing it the contact id, app id and behavior id from its
 * launch intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ClassInfoFragment;
import cn.ixdevan.sxyf.R;

public class ClassDetail extends MFExtendFragmentActivity {

	public static Intent newIntent(Context packageContext, String appId,
			String behaviorId, String contactId) {
		Intent intent = new Intent(packageContext, ClassDetail.class);
		intent.putExtra("contact_id", contactId);
		intent.putExtra("app_id", appId);
		// Uses the camel-case key "behaviorId", unlike the snake-case keys beside it; onCreate
		// reads the same spelling.
		intent.putExtra("behaviorId", behaviorId);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// There is no saved-state check, so every creation, a restore included, replaces whatever
		// the fragment manager restored with a new fragment built from the intent.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.content_frame,
						ClassInfoFragment.newInstance(getIntent().getStringExtra("contact_id"),
								getIntent().getStringExtra("app_id"),getIntent().getStringExtra("behaviorId"))).commit();

	}

}
