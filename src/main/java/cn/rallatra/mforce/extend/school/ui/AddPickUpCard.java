/*
 * Activity hosting AddPickUpCardFragment, with the student id carried to it inside the launch
 * intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.AddPickUpCardFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class AddPickUpCard extends MFBaseFragmentActivity {

	public static Intent newIntent(Context packageContext, String studentId) {
		Intent intent = new Intent(packageContext, AddPickUpCard.class);
		// The id goes into a Bundle that putExtras copies into the intent, so it reads back as the
		// "student_id" string extra.
		Bundle bundle = new Bundle();
		bundle.putString("student_id", studentId);
		intent.putExtras(bundle);
		return intent;
	}

	public static AddPickUpCardFragment createFragment(Intent intent) {
		return AddPickUpCardFragment.newInstance(intent);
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
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, createFragment(getIntent()))
				.commit();

	}
}
