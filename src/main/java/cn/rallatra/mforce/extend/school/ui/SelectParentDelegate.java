/*
 * Hosts SelectCommitteeDelegateFragment for one contact. newParentIntent stores the contact id and
 * name, and onCreate gives the fragment the whole launching intent inside content_frame.
 * createFragment builds the same fragment from a given intent, though onCreate calls the factory
 * directly.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.fragment.SelectCommitteeDelegateFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class SelectParentDelegate extends MFBaseFragmentActivity {

    /**
     * contact_id and contact_name are the only extras written.
     */
    public static Intent newParentIntent(Context context,
                                         String contactId,
                                         String contactName) {
        Intent intent = new Intent(context, SelectParentDelegate.class)
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", contactName);
        return intent;
    }

    public static Fragment createFragment(Intent intent) {
        return SelectCommitteeDelegateFragment.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // After recreation the fragment manager restores the fragment, so adding one again would
        // duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = SelectCommitteeDelegateFragment.newInstance(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }
}
