/*
 * Opens an organization-creation screen. A plain intent yields a new organization fragment, while
 * an intent from createIntentWithParent sets new_area and yields an area fragment bound to a
 * parent contact, a parent name and an app id. The fragment is added to the content frame only on
 * a first launch.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.NewAreaFragment;
import cn.rallatra.mforce.ui.fragment.NewOrganizationFragment;
import cn.ixdevan.sxyf.R;

public class NewOrganization extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context) {
         return new Intent(context, NewOrganization.class);
    }

    public static Intent createIntentWithParent(Context context, String id, String title, String id2) {
        return new Intent(context, NewOrganization.class)
                    .putExtra("new_area", true)
                    .putExtra("parent_contact_id", id)
                    .putExtra("app_id", id2)
                    .putExtra("parent_name", title);
    }

    public static Fragment createFragment(Intent intent) {
        // Without the new_area flag the default of false selects the organization fragment, so
        // createIntent needs no extras at all.
        boolean newArea = intent.getBooleanExtra("new_area", false);
        return newArea ?
                NewAreaFragment.newInstance(intent.getStringExtra("parent_contact_id"),
                                  intent.getStringExtra("parent_name"),
                                  intent.getStringExtra("app_id"))
                 : new NewOrganizationFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setContentView(R.layout.content_frame);

        // Skipped on recreation because the fragment manager restores the earlier fragment.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(intent);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
        }
    }
}
