/*
 * Opens a screen holding one StageFragment. The stage number and JSON string are carried as Intent
 * extras, read back by createFragment, and placed into the content frame on first creation.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.StageFragment;
import cn.ixdevan.sxyf.R;

public class StageForm extends MFBaseFragmentActivity {

	public static Intent createIntent(Context context, int stage, String jsonString) {
		return new Intent(context, StageForm.class).putExtra("stage", stage).putExtra("json_string", jsonString);
	}

	public static Fragment createFragment(Intent intent) {
		// Stage defaults to 0 when the extra is missing.
		return StageFragment.newInstance(intent.getIntExtra("stage", 0), intent.getStringExtra("json_string"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		
		// On recreation the fragment manager restores the fragment it already holds, so adding it
		// again here would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}
		Fragment fragment = createFragment(getIntent());
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}
}
