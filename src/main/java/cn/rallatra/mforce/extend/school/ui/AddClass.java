/*
 * Activity that installs AddClassFragment once and lets ViewUtils see the back key before the
 * default handling does.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.AddClassFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class AddClass extends MFBaseFragmentActivity {

	public static Intent newIntent(Context packageContext) {
		Intent intent = new Intent(packageContext, AddClass.class);
		return intent;
	}

	@Override
	public void onBackPressed() {
		// ViewUtils.interceptBackPressed gets the first chance at the back key; only when it
		// returns false does the default back handling run.
		if (!ViewUtils.interceptBackPressed(this)) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// A restored instance already holds its fragment, so the transaction is skipped to keep
		// that fragment and its state.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		getIntent();
		transaction.replace(R.id.content_frame,
						AddClassFragment.newInstance())
				.commit();
	}

}
