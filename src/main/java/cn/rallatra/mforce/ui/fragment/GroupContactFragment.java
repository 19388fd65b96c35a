package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Picks among the user's interim groups (SelectContactList type 3): the list shows them
 * (flag 0x100) beside whatever the caller's flags show.
 */
public final class GroupContactFragment extends ContactSelectFragment {

    private static final int FLAG_SHOW_GROUP = 0x100;

    public static GroupContactFragment newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        GroupContactFragment fragment = new GroupContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFlags() {
        return super.getFlags() | FLAG_SHOW_GROUP;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.contact_list_item_interim_group);
    }
}
