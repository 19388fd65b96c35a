package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts of the device (of one contact group, or all for -1) and hands them to the
 * edition's import (ContactPickerFactory.importContacts, request 4002), which adds them to the
 * organisation; once they were added the result goes back like any picker's.
 */
public final class LocalContactSelectFragment extends ContactSelectFragment {

    private ArrayList<LocalContactManager.ContactEntity> entities;

    public static LocalContactSelectFragment newInstance(long groupId, String organizationId,
            String organizationName, boolean canChooseOrg, boolean fromClass) {
        Bundle args = new Bundle();
        putPickerArguments(args, 2, null, 0, null);
        args.putBoolean("can_select_all", true);
        args.putLong("group_id", groupId);
        args.putString("organization_id", organizationId);
        args.putString("organization_name", organizationName);
        args.putString("title", organizationName);
        args.putBoolean("can_choose_org", canChooseOrg);
        args.putBoolean("from_class", fromClass);
        LocalContactSelectFragment fragment = new LocalContactSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The device's contacts as rows of persons (type 1) with their phone numbers. */
    private static final class LocalContactLoader extends BaseLoader<List<Contact>> {
        private final long groupId;
        private final ArrayList<LocalContactManager.ContactEntity> entities;

        LocalContactLoader(Context context, long groupId, ArrayList<LocalContactManager.ContactEntity> entities) {
            super(context);
            this.groupId = groupId;
            this.entities = entities;
        }

        @Override
        public List<Contact> loadInBackground() {
            ArrayList<LocalContactManager.ContactEntity> members =
                    new LocalContactManager(getContext()).getGroupMembers(groupId);
            ArrayList<Contact> rows = new ArrayList<Contact>();
            for (LocalContactManager.ContactEntity member : members) {
                Contact row = new Contact();
                row.setType(1);
                row.setContactId(String.valueOf(member.getId()));
                row.setName(member.getName());
                row.setMobile(member.getPhone());
                rows.add(row);
            }
            synchronized (entities) {
                entities.clear();
                entities.addAll(members);
            }
            return rows;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entities = new ArrayList<LocalContactManager.ContactEntity>();
    }

    @Override
    protected boolean allowsMultiSelect() {
        return false;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_SEARCH) {
            return super.onCreateLoader(id, args);
        }
        return new LocalContactLoader(getActivity(), getArguments().getLong("group_id", -1L), entities);
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> selected = getSelectedIds();
        if (view.getId() != R.id.title_right_btn) {
            super.onClick(view);
            return;
        }
        if (selected == null || selected.isEmpty()) {
            showToast(R.string.batch_add_person_none);
            return;
        }
        ArrayList<LocalContactManager.ContactEntity> picked = new ArrayList<LocalContactManager.ContactEntity>();
        synchronized (entities) {
            for (LocalContactManager.ContactEntity entity : entities) {
                if (selected.contains(String.valueOf(entity.getId()))) {
                    picked.add(entity);
                }
            }
        }
        Bundle args = getArguments();
        AppGlobals.contactPickerFactory.importContacts(this, picked, args.getString("organization_id"),
                args.getString("organization_name"), args.getBoolean("can_choose_org"),
                args.getBoolean("from_class"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4002 && resultCode == Activity.RESULT_OK) {
            deliverResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
