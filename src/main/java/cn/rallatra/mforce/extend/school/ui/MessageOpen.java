/*
 * Shows a SchoolMemberFragment for one organisation. newIntent stores the id under
 * "organization_id", and createFragment pulls out that single string instead of passing the
 * intent, so other extras on the launching intent never reach the fragment. onCreate uses
 * createFragment on first creation only.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.SchoolMemberFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class MessageOpen extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String str) {
        Intent intent = new Intent(context, MessageOpen.class);
        intent.putExtra("organization_id", str);
        return intent;
    }

    public static SchoolMemberFragment createFragment(Intent intent) {
        return SchoolMemberFragment.newInstance(intent.getStringExtra("organization_id"));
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
