package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The picker of SelectContactOrGroupList: contacts or groups to send a message of a type
 * ("message_type") to. OK hands the picked ids back together with the message type.
 */
public final class ContactOrGroupFragment extends ContactSelectFragment {

    public static ContactOrGroupFragment newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds, String selectType, String messageType) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        if (selectType != null) {
            args.putString(SelectContactList.KEY_SELECT_TYPE, selectType);
        }
        args.putString("message_type", messageType);
        ContactOrGroupFragment fragment = new ContactOrGroupFragment();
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
        InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
        deliverResult(SelectContactList.newResultIntentForIds(selected.toArray(new String[selected.size()]))
                .putExtra("message_type", getArguments().getString("message_type")));
    }
}
