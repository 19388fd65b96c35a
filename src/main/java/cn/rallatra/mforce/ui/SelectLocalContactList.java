package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ContactSelectFragment;
import cn.ixdevan.sxyf.R;

/**
 * Picks contacts of one of the device's contact groups (-1: all of them) to add to an
 * organisation; finishes with RESULT_OK once they were added.
 */
public class SelectLocalContactList extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, long groupId, String organizationId,
            String organizationName, boolean canChooseOrg, boolean fromClass) {
        return new Intent(context, SelectLocalContactList.class).putExtra("group_id", groupId)
                .putExtra("organization_id", organizationId)
                .putExtra("organization_name", organizationName)
                .putExtra("can_choose_org", canChooseOrg).putExtra("from_class", fromClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    ContactSelectFragment.newInstance(intent.getLongExtra("group_id", -1L),
                            intent.getStringExtra("organization_id"),
                            intent.getStringExtra("organization_name"),
                            intent.getBooleanExtra("can_choose_org", false),
                            intent.getBooleanExtra("from_class", false))).commit();
        }
    }
}
