package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Picks the departments to share with (SelectContactList with flags 0x20 only); picking a
 * department doesn't pick its people.
 */
public final class SharedContactFragment extends ContactSelectFragment {

    public static SharedContactFragment newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        SharedContactFragment fragment = new SharedContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The departments picker as the share screen opens it: one choice, among flags 0x20 only. */
    public static SharedContactFragment newInstance(String[] selectedIds) {
        return newInstance(1, selectedIds, 0x20, null);
    }

    @Override
    protected boolean allowsMultiSelect() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.contact_list_item_department);
    }
}
