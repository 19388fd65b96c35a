/*
 * Shows a MemberSelectFragment in content_frame for the organisation id that newIntent places
 * under "organization_id". The fragment is built from the whole launching intent rather than from
 * the id alone.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.fragment.MemberSelectFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class MessageActivate extends MFBaseFragmentActivity {
    public static Intent newIntent(Context context, String str) {
        Intent intent = new Intent(context, MessageActivate.class);
        intent.putExtra("organization_id", str);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        return MemberSelectFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        // On recreation the fragment manager restores the existing fragment, so a new one is
        // placed only on first creation.
        if (bundle != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, MemberSelectFragment.newInstance(getIntent())).commit();
    }
}
