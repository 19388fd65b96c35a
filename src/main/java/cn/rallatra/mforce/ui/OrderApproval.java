/*
 * Hosts the order approval fragment and passes it the launch intent, which carries the app id,
 * message id, status and whether to show options.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.ixdevan.sxyf.R;

import java.util.List;

public class OrderApproval extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String appId, String messageId, String status,
            boolean showOptions) {
        Intent intent = new Intent(context, OrderApproval.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("msgId", messageId);
        intent.putExtra("status", status);
        intent.putExtra("options", showOptions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Checks the fragment list rather than savedInstanceState. After recreation the restored
        // fragment is already present, so a second one is not added on top; add does not remove
        // existing fragments.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        if (fragList == null || fragList.isEmpty()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, OrderApprovalFragment.newInstance(getIntent()))
                    .commit();
        }
    }
}
