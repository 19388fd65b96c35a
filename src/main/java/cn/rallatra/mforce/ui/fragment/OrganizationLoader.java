/*
 * Background loader that lists an organization's contacts of one category with the given filters
 * and caches the list. loadInBackground builds the list and deliverResult passes it to
 * publishResult, which stores it and forwards it only while the loader is started. onStartLoading
 * redelivers the cached list and reloads when the content changed or nothing is cached. onReset
 * clears the cache.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

public final class OrganizationLoader extends BaseLoader {
    private Context context;
    private String orgId;
    private String[] filters;
    private List<Contact> results;

    public OrganizationLoader(Context context ,String orgId,String[] filters) {
        super(context);
        this.context = context;
        this.orgId = orgId;
        this.filters = filters;
    }
    /**
     * Every delivery passes through here, so a result that arrives after a reset is cleared and
     * dropped instead of being cached.
     */
    private void publishResult(List<Contact> results) {
        if (isReset()) {
            // An async query came in while the loader is reset. We
            // don't need the result.
            if (results != null) {
                results.clear();
            }
            return;
        }

        this.results = results;

        if (isStarted()) {
            super.deliverResult(results);
        }
    }
 

    @Override
    public final void deliverResult(Object data) {
        @SuppressWarnings("unchecked")
        List<Contact> results = (List<Contact>) data;
        publishResult(results);
    }

    @Override
    public final Object loadInBackground() {
        // A one-element array, so Contact.listByTypes returns a single category.
        final int[] groupCategory = new int[] {
            2
        };
        final ArrayList<Contact> contacts = Contact.listByTypes(context, orgId, groupCategory, filters,true);
        // Move the unassigned department entry to the top of the list
        for (Contact contact : contacts) {
            if ("未分配部门".equals(contact.getName())
                    && StringUtils.isEqual(contact.getOrgId(), contact.getCompanyId())) {
                // The break right after this move is needed: if the for-each went on after remove,
                // its iterator would throw ConcurrentModificationException. Only the first
                // matching entry whose organization id equals its company id is moved.
                contacts.remove(contact);
                contacts.add(0, contact);
                break;
            }
        }
        return contacts;
    }

        @Override
    protected final void onReset() {
        super.onReset();
        stopLoading();
        if (results != null) {
            results.clear();
            results = null;
        }
    }

  

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        if(results != null) {
            publishResult(results);
        }
        
        // A load is forced when the content changed while stopped or no list is cached yet, so the
        // first start always loads.
        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        // Stopping cancels any running load. The cached list is kept for the next start.
        cancelLoad();
    }
}
