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
            // the classes belong to the school through its grades, not as its members
            ArrayList<Contact> classes = contains(types, 11)
                    ? Contact.listClassesOf(getContext(), organizationId, userId) : null;
            for (int i = 0; classes != null && i < classes.size(); i++) {
                String id = classes.get(i).getContactId();
                if (!listed(result, id) && (filterIds == null || !java.util.Arrays.asList(filterIds).contains(id))) {
                    result.add(classes.get(i));
                }
            }
        }
        return result;
    }

    private static boolean contains(int[] types, int type) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    private static boolean listed(List<Contact> contacts, String contactId) {
        for (Contact contact : contacts) {
            if (contactId.equals(contact.getContactId())) {
                return true;
            }
        }
        return false;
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
