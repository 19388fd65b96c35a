/*
 * Shows a TeacherContactFragment in content_frame, built without any arguments from the intent.
 * The static newFragment gives other code a fresh instance, while onCreate constructs its own.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.TeacherContactFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class TeacherInfo extends MFBaseFragmentActivity {
	public static TeacherContactFragment newFragment() {
		return new TeacherContactFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);

		// After recreation the fragment manager restores the fragment, so a second one is not
		// added.
		if (savedInstanceState != null) {
			return;
		}
		getIntent();
    	TeacherContactFragment fragment = new TeacherContactFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
	}
}
