/*
 * Hosts the person-info fragment for the contact id in the launch intent and closes at once when
 * that id is empty.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.PersonInfoFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class PersonInfoEditor extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String contactId) {
        return (new Intent(context, PersonInfoEditor.class))
            .putExtra("contact_id", contactId);
    }

    public static Fragment createFragment(Intent intent) {
        return PersonInfoFragment.newInstance(intent.getStringExtra("contact_id"));
    }

    @Override
    public void onBackPressed() {
        // The super call, and with it the normal back behavior, runs only when
        // ViewUtils.interceptBackPressed returns false.
        if (!ViewUtils.interceptBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An empty contact id finishes the activity before any layout is set.
        if (StringUtils.isEmpty(intent.getStringExtra("contact_id"))) {
            finish();
        } else {
            setContentView(R.layout.content_frame);

            // On recreation the restored fragment is kept rather than replaced.
            if (savedInstanceState != null) {
                return;
            }
            Fragment fragment = createFragment(intent);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
