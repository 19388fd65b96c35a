/*
 * Lists organizations with multi-select on, and a tap opens a contact picker for the tapped
 * organization. The picker is preloaded with the members of the organization passed in as
 * "organization_id". The member id array is queried on the first tap only and reused for later
 * taps. When the picker (request code 4001) returns RESULT_OK, this fragment finishes with no
 * data; other results go to the superclass.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class OrganizationContactFragment extends
        OrganizationSelectFragment {
    /**
     * Read from the "organization_id" argument in onCreate. It scopes the member query and is also
     * passed to the picker.
     */
    private String organizationId2;
    /**
     * Filled lazily on the first click. An empty array rather than null marks that the query ran
     * and found nothing, so it isn't repeated.
     */
    private String[] selectedContactIds;

    public static OrganizationContactFragment newInstance(
            int filters, String[] filterIds, String excludeFromCheck) {
        Bundle args = new Bundle();
        putPickerArguments(args, 1,
                null, filters, filterIds);
        args.putString("organization_id", excludeFromCheck);

        OrganizationContactFragment f = new OrganizationContactFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final boolean allowsMultiSelect() {
        return true;
    }

    @Override
    protected final synchronized void onItemClicked(Contact contact) {
        if (selectedContactIds == null) {
            // Members are looked up for the current user within organizationId2.
            String contactId = UserInfo.getInstance().getUserId();

            ArrayList<String> list = ContactQuery2.queryMemberIds(getActivity(),
                    new String[] { organizationId2 },
                    contactId,
                    new int[] { 1 });
            if (list == null || list.isEmpty()) {
                selectedContactIds = new String[0];
            } else {
                selectedContactIds = list.toArray(new String[list
                        .size()]);
            }
        }

        // Opens the picker for the tapped contact's id and name, with the cached member ids as its
        // preselection.
        startActivityForResult(
                SelectContactList.newOrgPickerIntent(getActivity(),
                        contact.getContactId(), organizationId2,
                        1, selectedContactIds,
                        contact.getName()), 4001);
    }

    @Override
    protected final ContactListAdapterBase createAdapter() {
        return new OrganizationEntryAdapter(getActivity());
    }

    @Override
    protected final ContactListAdapterBase createSearchAdapter() {
        return new OrganizationEntryAdapter(getActivity());
    }

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        if (res != Activity.RESULT_OK) {
            super.onActivityResult(req, res, data);
            return;
        }

        switch (req) {
        case 4001:
            finishWithResult(null);
            break;

        default:
            super.onActivityResult(req, res, data);
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the fragment was built by newInstance. Without arguments, getString would be
        // called on null.
        organizationId2 = args.getString("organization_id");
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        case 0:
            String contactId = UserInfo.getInstance().getUserId();
            // Loader 0 lists organizations for the current user, restricted by the filter ids.
            // Other ids use the superclass loaders.
            return new OrganizationLoader(getActivity(),
                    contactId, getFilterIds());

        default:
            return super.onCreateLoader(id, args);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.organization_list_title);
    }
}
