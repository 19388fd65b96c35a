/*
 * Picks contacts through a SchoolSelectClassFragment and returns them to the caller.
 * createFragment unpacks the incoming extras (preselected ids, flags, filter ids and the
 * exclude_my_self flag), and finishWithSelection sets RESULT_OK with the chosen ids and closes the
 * activity.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.fragment.SchoolSelectClassFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SchoolSelectContactList extends MFBaseFragmentActivity {
    public static Intent newResultIntent(String[] selectedIds) {
        Intent intent = new Intent();
        intent.putExtra("selected_ids_out", selectedIds);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        // Missing extras fall back to 0 for the flags and false for exclude_my_self, while the two
        // arrays come back null when absent.
        return SchoolSelectClassFragment.newInstance(intent.getStringArrayExtra("selected_ids_in"), intent.getIntExtra("get_flags", 0), intent.getStringArrayExtra("filter_ids"), intent.getBooleanExtra("exclude_my_self", false));
    }

    public final void finishWithSelection(String[] selectedIds) {
        // The chosen ids come back under "selected_ids_out".
        setResult(RESULT_OK, newResultIntent(selectedIds));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        if (bundle != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(getIntent())).commit();
    }
}
