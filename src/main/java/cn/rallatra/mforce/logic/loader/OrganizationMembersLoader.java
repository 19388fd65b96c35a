package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts directly below some organisations, of the types that a picker's flags show
 * (see ContactListHelper.getContactTypes), without the filtered ids.
 */
public final class OrganizationMembersLoader extends BaseLoader<List<Contact>> {

    private final String[] organizationIds;
    private final int flags;
    private final String[] filterIds;
    private final String userId;

    public OrganizationMembersLoader(Context context, String[] organizationIds, int flags,
            String[] filterIds, String userId) {
        super(context);
        this.organizationIds = organizationIds;
        this.flags = flags;
        this.filterIds = filterIds;
        this.userId = userId;
    }

    @Override
    public List<Contact> loadInBackground() {
        ArrayList<Contact> result = new ArrayList<Contact>();
        int[] types = ContactListHelper.getContactTypes(flags);
        for (String organizationId : organizationIds) {
            ArrayList<Contact> members = Contact.listByIdsAndOrg(getContext(), types, filterIds,
                    organizationId, userId);
            if (members != null) {
                result.addAll(members);
            }
        }
        return result;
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
