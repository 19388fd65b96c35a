package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The organisations (contacts of type 2) a user can pick: all of his, or, with sub-organisations,
 * those below one organisation, at every depth. Companies (type 6) join them when they can be
 * picked; the filtered ids and, when asked, the "unassigned" department (the one named so that
 * belongs straight to its company) are left out.
 */
public final class OrganizationListLoader extends BaseLoader<List<Contact>> {

    private static final String UNASSIGNED_NAME = "未分配部门";

    private final String rootId;
    private final String userId;
    private final boolean subOrganizations;
    private final String[] filterIds;
    private final boolean withCompanies;
    private final boolean excludeUnassigned;
    private List<Contact> result;

    public OrganizationListLoader(Context context, String rootId, String userId,
            boolean subOrganizations, String[] filterIds, boolean withCompanies,
            boolean excludeUnassigned) {
        super(context);
        this.rootId = rootId;
        this.userId = userId;
        this.subOrganizations = subOrganizations;
        this.filterIds = filterIds;
        this.withCompanies = withCompanies;
        this.excludeUnassigned = excludeUnassigned;
    }

    @Override
    public List<Contact> loadInBackground() {
        int[] types = withCompanies ? new int[] {6, 2} : new int[] {2};
        ArrayList<Contact> list = new ArrayList<Contact>();
        ArrayList<Contact> all = Contact.listByTypes(getContext(), userId, types, filterIds, false);
        if (subOrganizations) {
            addChildren(list, all, rootId, new ArrayList<String>());
        } else if (all != null) {
            list.addAll(all);
        }
        if (excludeUnassigned) {
            Iterator<Contact> it = list.iterator();
            while (it.hasNext()) {
                Contact contact = it.next();
                if (UNASSIGNED_NAME.equals(contact.getName())
                        && StringUtils.isEqual(contact.getOrgId(), contact.getCompanyId())) {
                    it.remove();
                }
            }
        }
        return list;
    }

    /**
     * Adds the organisations below parentId (their orgId, as the contact sync and the server's
     * answers store it), then theirs; visited guards against cycles.
     */
    private void addChildren(List<Contact> list, List<Contact> all, String parentId, List<String> visited) {
        if (all == null || parentId == null || visited.contains(parentId)) {
            return;
        }
        visited.add(parentId);
        for (Contact child : all) {
            if (parentId.equals(child.getOrgId())) {
                list.add(child);
                addChildren(list, all, child.getContactId(), visited);
            }
        }
    }

    @Override
    public void deliverResult(List<Contact> data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
