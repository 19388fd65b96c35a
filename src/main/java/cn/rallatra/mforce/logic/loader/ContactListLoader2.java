package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;

/**
 * Loads the contacts that a list type shows (the list flags, as ContactListHelper reads them),
 * with children of the filtered types, within one organisation when an id is given, sorted by
 * name or by pinyin. Reloads when the contacts change.
 */
public class ContactListLoader2 extends BaseLoader<List<Contact>> {
    private final int listType;
    private final String orgId;
    private final int[] typeFilter;
    private final String sortKey;
    private final String userId;

    private List<Contact> results;
    private Loader<List<Contact>>.ForceLoadContentObserver observer;

    public ContactListLoader2(Context context, int listType, String orgId, int[] typeFilter,
            String sortKey, String userId) {
        super(context);
        this.listType = listType;
        this.orgId = orgId;
        this.typeFilter = typeFilter;
        this.sortKey = sortKey;
        this.userId = userId;
    }

    /**
     * @return the contact types that this loader lists
     */
    protected int[] getContactTypes() {
        return ContactListHelper.getContactTypes(listType);
    }

    /**
     * @return whether a contact of the organisation belongs in the result
     */
    protected boolean accept(Contact contact) {
        return true;
    }

    @Override
    public List<Contact> loadInBackground() {
        List<Contact> contacts = Contact.listWithFilter(getContext(), userId, getContactTypes(),
                null, typeFilter, false);
        List<Contact> list = new ArrayList<Contact>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                if ((StringUtils.isEmpty(orgId) || orgId.equals(contact.getOrgId()))
                        && accept(contact)) {
                    list.add(contact);
                }
            }
        }
        final boolean byName = "name".equals(sortKey);
        Collections.sort(list, new Comparator<Contact>() {
            @Override
            public int compare(Contact left, Contact right) {
                String a = byName ? left.getName() : left.getQuanPin();
                String b = byName ? right.getName() : right.getQuanPin();
                return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
            }
        });
        return list;
    }

    @Override
    public void deliverResult(List<Contact> data) {
        if (isReset()) {
            return;
        }
        results = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(CompanyUri.CONTENT_URI, true,
                    observer);
        }
        if (results != null) {
            super.deliverResult(results);
        }
        if (takeContentChanged() || results == null) {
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
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        results = null;
    }
}
