/*
 * Hosts StudentDeleteFragment for one person id and lets ViewUtils handle the back key first. The
 * id goes into a Bundle merged into the intent, and createFragment reads it back under contact_id.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.StudentDeleteFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class StudentInfoEditor extends MFBaseFragmentActivity {

    public static Intent newEditorIntent(Context context, String personId) {
        // putExtras merges this bundle into the intent, producing the same contact_id extra that
        // getStringExtra reads in createFragment.
        Bundle b = new Bundle();
        b.putString("contact_id", personId);
        Intent i = new Intent(context, StudentInfoEditor.class);
        i.putExtras(b);
        return i;
    }

    public static Fragment createFragment(Intent i) {
        return StudentDeleteFragment.newInstance(i.getStringExtra("contact_id"));
    }

    @Override
    public void onBackPressed() {
        if (! ViewUtils.interceptBackPressed(this))
            super.onBackPressed();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Recreation restores the earlier fragment, so none is added.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, createFragment(getIntent()));
        ft.commit();
	}
}
