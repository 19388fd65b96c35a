package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

/**
 * The school edition's single-contact picker (SelectContactList type 1): one contact or group is
 * picked under the caller's title (forwarding a message, opening a group chat); picking a group
 * doesn't pick its members.
 */
public final class ContactPickerFragment extends ContactSelectFragment {

    public static ContactPickerFragment newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds, String title) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        args.putString("title", title);
        ContactPickerFragment fragment = new ContactPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean allowsMultiSelect() {
        return false;
    }
}
