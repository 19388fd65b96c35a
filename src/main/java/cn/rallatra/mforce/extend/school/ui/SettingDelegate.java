/*
 * Hosts ParentCommitteeDelegateFragment for one contact, built from the whole launching intent.
 * newSettingIntent fills that intent with the contact id and name, the same extras
 * SelectParentDelegate writes; only the fragment differs.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.ParentCommitteeDelegateFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SettingDelegate extends MFBaseFragmentActivity {

    public static Intent newSettingIntent(Context context,
                                         String contactId,
                                         String contactName) {
        Intent intent = new Intent(context, SettingDelegate.class)
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", contactName);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        return ParentCommitteeDelegateFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Recreation restores the previous fragment, so adding one here would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        // Built directly from the factory; createFragment gives the same result.
        Fragment fragment = ParentCommitteeDelegateFragment.newInstance(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }
}
