package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Picks one organisation or one of its people (SelectContactList type 2); picking an
 * organisation doesn't pick its members.
 */
public final class OrgContactFragment extends ContactSelectFragment {

    public static OrgContactFragment newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        OrgContactFragment fragment = new OrgContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean allowsMultiSelect() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.contact_list_item_org);
    }
}
