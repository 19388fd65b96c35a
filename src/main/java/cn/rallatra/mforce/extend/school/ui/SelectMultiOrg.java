/*
 * Opens a multiple-choice screen for organizations, giving the whole launching intent to
 * SelectMultiOrgFragment. newSelectIntent supplies the preselected ids, a fixed get_flags value, a
 * null filter list and a title. returnResult returns the chosen ids with RESULT_OK.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.SelectMultiOrgFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectMultiOrg extends MFBaseFragmentActivity {

	public static Intent newSelectIntent(Context context,
                                         String[] idsIn, String title) {
		Intent intent = new Intent(context, SelectMultiOrg.class);
        intent.putExtra("get_flags", 524290);
		intent.putExtra("selected_ids_in", idsIn);
		intent.putExtra("filter_ids", (String[]) null);
		intent.putExtra("title", title);
		return intent;
	}
    /**
     * selected_ids_out is the same result key the other selection activities here use.
     */
    public static Intent resultIntent(String[] idsOut) {
        Intent result = new Intent();
        result.putExtra("selected_ids_out", idsOut);
        return result;
    }

	public static Fragment createFragment(Intent intent) {
		return SelectMultiOrgFragment.newInstance(intent);
	}

    /**
     * Finishes immediately after setting the result, so the ids must be complete when this is
     * called.
     */
    public final void returnResult(String[] idsSelected) {
        this.setResult(RESULT_OK, resultIntent(idsSelected));
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // On recreation the restored fragment is kept instead of adding a second one.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = SelectMultiOrgFragment.newInstance(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
	}
}
