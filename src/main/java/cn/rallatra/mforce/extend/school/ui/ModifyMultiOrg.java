/*
 * Launches a SimpleSelectionFragment, built with newInstance4, set up to change the targets of an
 * existing message. newIntent carries the preselected ids, the title, and the app and message ids,
 * and marks the request with "modify_msg" set to true. onCreate passes the whole intent to the
 * fragment on first creation.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.SimpleSelectionFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

public class ModifyMultiOrg extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, String[] selectedIds, String title, String appId, String msgId) {
        Intent intent = new Intent(context, ModifyMultiOrg.class);
        intent.putExtra("get_flags", 524802);
        intent.putExtra("selected_ids_in", selectedIds);
        // The cast picks the String[] overload of putExtra, so "filter_ids" is present in the
        // extras but holds null.
        intent.putExtra("filter_ids", (String[]) null);
        intent.putExtra("title", title);
        intent.putExtra("app_id", appId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("modify_msg", true);
        return intent;
    }

    public static SimpleSelectionFragment createFragment(Intent intent) {
        return SimpleSelectionFragment.newInstance4(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_frame);
        if (bundle != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SimpleSelectionFragment.newInstance4(getIntent())).commit();
    }
}
