/*
 * Hosts one EditStudentParentFragment in the content_frame layout, built from the launching intent
 * whose only extra, set by newIntent, is the contact id. Both createFragment and onCreate build
 * the fragment through EditStudentParentFragment.newInstance, and every back press is first
 * offered to ViewUtils.interceptBackPressed.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.fragment.EditStudentParentFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class EditStudentParent extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String str) {
        Intent intent = new Intent(context, EditStudentParent.class);
        intent.putExtra("contact_id", str);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        return EditStudentParentFragment.newInstance(intent);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when ViewUtils.interceptBackPressed returns false
        // for this activity.
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        // A non-null bundle means the activity is being recreated and the fragment manager brings
        // back the fragment it held, so a fresh fragment is placed only on first launch.
        if (bundle != null) {
            return;
        }
        EditStudentParentFragment fragment = EditStudentParentFragment.newInstance(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
