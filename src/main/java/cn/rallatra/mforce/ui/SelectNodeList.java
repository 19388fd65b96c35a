package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;
import cn.rallatra.mforce.ui.fragment.StationSelectFragment;

/**
 * Picks a node (station) of an app, level by level (StationSelectFragment); the result carries
 * "station_id" and "station_name".
 */
public class SelectNodeList extends MFOnlyFragmentActivity {

    /**
     * @param parentContactId the node whose sub-nodes are listed; null lists the app's top nodes
     * @param submit whether the pick is sent to the server (moving nodeId under it, through
     *        relationId) before the screen closes
     */
    public static Intent createIntent(Context context, int mode, boolean canSelectAll, String title,
            String parentContactId, String appId, boolean submit, String nodeId, String relationId,
            String emptyText) {
        return new Intent(context, SelectNodeList.class)
                .putExtra("mode", mode)
                .putExtra("can_select_all", canSelectAll)
                .putExtra("title", title)
                .putExtra("parent_contact_id", parentContactId)
                .putExtra("app_id", appId)
                .putExtra("submit", submit)
                .putExtra("node_id", nodeId)
                .putExtra("relation_id", relationId)
                .putExtra("empty_text", emptyText);
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        return StationSelectFragment.newInstance(intent.getIntExtra("mode", 1),
                intent.getBooleanExtra("can_select_all", false), 0, intent.getStringExtra("title"),
                intent.getStringExtra("app_id"), intent.getStringExtra("parent_contact_id"),
                intent.getBooleanExtra("submit", false), intent.getStringExtra("node_id"),
                intent.getStringExtra("relation_id"), intent.getStringExtra("empty_text"));
    }
}
