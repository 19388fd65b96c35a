package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.SelectContactList;

/**
 * The school edition's single-contact picker (SelectContactList type 1): one contact or group is
 * picked under the caller's title (forwarding a message, opening a group chat). A level of the
 * school (an organisation or a class) opens as a picker of its people and levels
 * (SelectContactList.KEY_ORGANIZATION_ID), whose pick is this picker's.
 */
public final class ContactPickerFragment extends ContactSelectFragment {

    /** What a level shows: persons (1, 13), organisations (2) and classes (11). */
    private static final int LEVEL_FLAGS = 0x603;

    public static ContactPickerFragment newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds, String title, String organizationId) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        args.putString("title", title);
        args.putString(SelectContactList.KEY_ORGANIZATION_ID, organizationId);
        ContactPickerFragment fragment = new ContactPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean allowsMultiSelect() {
        return false;
    }

    @Override
    protected String[] getOrganizationIds() {
        String organizationId = getArguments().getString(SelectContactList.KEY_ORGANIZATION_ID);
        return organizationId != null ? new String[] {organizationId} : null;
    }

    @Override
    protected synchronized void onItemClicked(Contact item) {
        if (item.getType() == 2 || item.getType() == 11) {
            startActivityForResult(new Intent(getActivity().getIntent())
                    .putExtra(SelectContactList.KEY_ORGANIZATION_ID, item.getContactId())
                    .putExtra(SelectContactList.KEY_FLAGS, LEVEL_FLAGS), 1);
        } else {
            super.onItemClicked(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
