/*
 * Activity that shows ActivatedRankListFragment; it takes no extras, so newIntent only names the
 * target class.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.ActivatedRankListFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ActivatedRank extends MFBaseFragmentActivity {

	public static Intent newIntent(Context packageContext) {
		Intent intent = new Intent(packageContext, ActivatedRank.class);
		return intent;
	}

	/**
	 * Builds the same list fragment that onCreate installs.
	 */
	public static ActivatedRankListFragment createFragment() {
		return ActivatedRankListFragment.newInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// On a restore the fragment manager has already re-added the list fragment, so it is not
		// replaced again.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		getIntent();
		transaction.replace(R.id.content_frame, ActivatedRankListFragment.newInstance())
				.commit();
	}
}
