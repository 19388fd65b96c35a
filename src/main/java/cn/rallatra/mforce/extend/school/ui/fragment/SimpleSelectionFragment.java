/*
 * A subclass of SelectionSubmitFragment built from the same intent extras. Its onCreate runs the
 * parent's setup and then reads the incoming ids, app id, message id and modify flag again into
 * its own private fields. Those fields are separate from the parent's private ones, so the submit
 * logic inherited from the parent keeps using the parent's copies.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

public final class SimpleSelectionFragment extends SelectionSubmitFragment {

    private ArrayList<String> selectedIds3;
    private String appId;
    private String msgId;
    private boolean modifyMsg;

    public static SimpleSelectionFragment newInstance4(Intent intent) {
    	SimpleSelectionFragment f = new SimpleSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("get_flags", intent.getIntExtra("get_flags", 0));
        args.putStringArray("selected_ids_in", intent.getStringArrayExtra("selected_ids_in"));
        args.putStringArray("filter_ids", intent.getStringArrayExtra("filter_ids"));
        args.putString("title", intent.getStringExtra("title"));
        args.putString("app_id", intent.getStringExtra("app_id"));
        args.putString("msg_id", intent.getStringExtra("msg_id"));
        args.putBoolean("modify_msg",intent.getBooleanExtra("modify_msg",false));
        f.setArguments(args);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String[] ids = args.getStringArray("selected_ids_in");
            // As in the parent, an empty incoming array leaves selectedIds3 null.
            if (ids != null && ids.length > 0) {
                selectedIds3 = new ArrayList<String>();
                Collections.addAll(selectedIds3, ids);
            }
            appId = args.getString("app_id");
            msgId = args.getString("msg_id");
            modifyMsg = args.getBoolean("modify_msg", false);

        }
    }

}
