/*
 * Opens a person list with preselected ids and a title, handing the whole intent to
 * SchoolSelectOrgPersonListFragment. returnResult puts the chosen ids under selected_ids_out, sets
 * RESULT_OK and finishes. There is no createFragment here, so the fragment is built only in
 * onCreate.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.SchoolSelectOrgPersonListFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectPersonList extends MFBaseFragmentActivity {

	/**
	 * get_flags has a fixed value and filter_ids is always null. pids may be null when nothing is
	 * preselected.
	 */
	public static Intent newSelectIntent(Context context, String[] pids, String title) {
		Intent intent = new Intent(context, SelectPersonList.class);
		intent.putExtra("get_flags", 524291);
		intent.putExtra("selected_ids_in", pids);
		intent.putExtra("filter_ids", (String[]) null);
		intent.putExtra("title",  title);
		return intent;
	}
	public static Intent resultIntent(String[] idsOut){
		Intent result = new Intent();
        result.putExtra("selected_ids_out", idsOut);
        return result;
	}

    /**
     * Passing null leaves selected_ids_out as a null array in the result.
     */
    public final void returnResult(String[] idsSelected) {
        this.setResult(RESULT_OK, resultIntent(idsSelected));
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Recreation keeps the restored fragment.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = SchoolSelectOrgPersonListFragment.newInstance(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
	}
}
