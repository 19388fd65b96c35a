package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.ContactSelectFragment;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks groups and persons together (a form's multi-select recipients). OK hands the picked ids
 * back split by kind: groups (types 2, 7, 11, 3 and 4) under "group_ids", the others under
 * "person_ids".
 */
public class SelectGroupsAndPersons extends SelectContactList {

    /** Persons, organisations, groups, classes and their parts (see ContactListHelper's flags). */
    private static final int FLAGS = 0x1 | 0x2 | 0x4 | 0x8 | 0x100 | 0x200;

    /** The current picks come in as one selection, groups first. */
    public static Intent createIntent(Context context, String[] groupIds, String[] personIds) {
        ArrayList<String> selected = new ArrayList<String>();
        if (groupIds != null) {
            Collections.addAll(selected, groupIds);
        }
        if (personIds != null) {
            Collections.addAll(selected, personIds);
        }
        return new Intent(context, SelectGroupsAndPersons.class)
                .putExtra(KEY_CHOSE_MODE, 2)
                .putExtra(KEY_FLAGS, FLAGS)
                .putExtra(KEY_SELECTED_IDS_IN, selected.isEmpty() ? null : selected.toArray(new String[selected.size()]));
    }

    @Override
    protected final void showContentFragment() {
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    GroupsAndPersonsFragment.newInstance(intent.getStringArrayExtra(KEY_SELECTED_IDS_IN),
                            intent.getIntExtra(KEY_FLAGS, FLAGS))).commit();
        }
    }

    /**
     * The picker: OK returns the picked ids by kind.
     */
    public static final class GroupsAndPersonsFragment extends ContactSelectFragment {

        static GroupsAndPersonsFragment newInstance(String[] selectedIds, int flags) {
            Bundle args = new Bundle();
            putPickerArguments(args, 2, selectedIds, flags, null);
            GroupsAndPersonsFragment fragment = new GroupsAndPersonsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.title_right_btn) {
                super.onClick(view);
                return;
            }
            ArrayList<String> groups = new ArrayList<String>();
            ArrayList<String> persons = new ArrayList<String>();
            ArrayList<String> selected = getSelectedIds();
            if (selected != null) {
                String userId = UserInfo.getInstance().getUserId();
                for (String id : selected) {
                    int type = Contact.getTypeOrDefault(getActivity(), id, userId);
                    if (type == 2 || type == 7 || type == 11 || type == 3 || type == 4) {
                        groups.add(id);
                    } else {
                        persons.add(id);
                    }
                }
            }
            deliverResult(new Intent()
                    .putExtra("group_ids", groups.toArray(new String[groups.size()]))
                    .putExtra("person_ids", persons.toArray(new String[persons.size()])));
        }
    }
}
