/*
 * Loads a school's contacts filtered by grade id and keyword through Contact.listByOrgAndSearch,
 * ordered by sortOrder, and reloads when the company or contacts content URI changes.
 * deliverResult caches the result, onStartLoading registers one observer and forces a load when a
 * change is pending or nothing is cached, onStopLoading cancels a running load, and onReset
 * unregisters the observer. Subclasses can replace queryContacts and read the filter through the
 * protected getters.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.ContentResolver;
import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactsUri;

import java.util.ArrayList;

public class ContactsByGradeLoader extends BaseLoader {
    private ForceLoadContentObserver observer;

    private boolean contentRolledBack;

    private ArrayList<Contact> cachedData;

    private Context context;

    private String schoolId;

    private String gradeId;

    private String keyword;

    private String sortOrder;

    public ContactsByGradeLoader(Context context, String schoolId, String gradeId, String keyword, String sortOrder) {
        super(context);
        this.context = context;
        this.schoolId = schoolId;
        this.gradeId = gradeId;
        this.keyword = keyword;
        this.sortOrder = sortOrder;

        setUpdateThrottle(500);
    }

    protected final String getGradeId() {
        return gradeId;
    }

    protected final String getSchoolId() {
        return schoolId;
    }

    protected final String getKeyword() {
        return keyword;
    }

    /**
     * Hook called from loadInBackground on the worker thread; whatever it returns, null included,
     * is what deliverResult receives.
     */
    protected ArrayList<Contact> queryContacts() {
        return Contact.listByOrgAndSearch(context, schoolId, gradeId, sortOrder, keyword);
    }

    @Override
    public void deliverResult(Object data) {
        ArrayList<Contact> result = (ArrayList<Contact>) data;
        if (isReset()) {
            return;
        }

        cachedData = (ArrayList<Contact>) result;

        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public Object loadInBackground() {

        ArrayList<Contact> items = queryContacts();

        return items;
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        if (null != observer) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        // Ensure the loader is stopped
        stopLoading();
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (null == observer) {
            observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            // The same observer is registered on both URIs, so a change under either one marks the
            // content changed and reloads while started.
            resolver.registerContentObserver(CompanyUri.CONTENT_URI, true, observer);
            resolver.registerContentObserver(ContactsUri.CONTENT_URI, true, observer);
        }

        // A null cachedData means no result has been delivered yet, which forces the first load.
        if (takeContentChanged() || null == cachedData) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentRolledBack = true;
    }

    @Override
    public boolean takeContentChanged() {
        // Reports a change rolled back by a cancelled load once, even when the base class reports
        // none.
        boolean result = contentRolledBack || super.takeContentChanged();
        contentRolledBack = false;
        return result;
    }
}
