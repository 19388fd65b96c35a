package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * Picks new members of an organisation ("organization_id"). With "support_server" the picked
 * contacts are made members on the server (the screen closes once that succeeded); without it
 * their ids go back to the caller. A "count" above 0 caps how many can be picked at once.
 */
public class BaseListFragment4 extends ServerContactFragment {

    public static BaseListFragment4 newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds, String organizationId, int maxCount, boolean supportServer) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        args.putString("organization_id", organizationId);
        args.putInt("count", maxCount);
        args.putBoolean("support_server", supportServer);
        BaseListFragment4 fragment = new BaseListFragment4();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> selected = getSelectedIds();
        if (view.getId() != R.id.title_right_btn || selected == null || selected.isEmpty()) {
            super.onClick(view);
            return;
        }
        int maxCount = getMaxCount();
        if (maxCount > 0 && selected.size() > maxCount) {
            showToast(getString(R.string.select_member_list_count_limit, maxCount));
            return;
        }
        Bundle args = getArguments();
        if (!args.getBoolean("support_server", true)) {
            returnSelectedIds();
        } else if (new AnswerCache(getActivity()).addMembers(selected, args.getString("organization_id"),
                "1", new RequestCallback(this))) {
            showProgress(getString(R.string.submitting_data));
        }
    }
}
