/*
 * Activity listing members through MemberListFragment, handing it the contact id, app id and
 * behavior id from its launch intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.MemberListFragment;
import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ClassMember extends MFExtendFragmentActivity {

	public static Intent newIntent(Context packageContext, String contactId,
			String appId, String behaviorId) {
		Intent intent = new Intent(packageContext, ClassMember.class);
		intent.putExtra("contact_id", contactId);
		intent.putExtra("app_id", appId);
		// The key is camel-case "behaviorId", and onCreate reads it with the same spelling.
		intent.putExtra("behaviorId", behaviorId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// With no saved-state check, every creation, a restore included, replaces the fragment
		// with a new one built from the intent extras.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.content_frame,
						MemberListFragment.newInstance(getIntent().getStringExtra("contact_id"),
								getIntent().getStringExtra("app_id"),getIntent().getStringExtra("behaviorId"))).commit();

	}
}
