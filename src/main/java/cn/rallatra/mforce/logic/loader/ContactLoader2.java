package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.OrganizationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes (areas, stations) of an app as contacts of one type, sorted by name: those directly
 * below a parent node, or, without one, the app's top nodes (no parent among the app's nodes).
 * A non-zero flags keeps only the node types whose bit (1 << type) it holds. Reloads when the
 * nodes change.
 */
public final class ContactLoader2 extends BaseLoader<List<Contact>> {

    private static final String[] COLUMNS = {"contactId", "name", "type"};
    private static final String LIVE = "(status NOT IN ('0','d') OR status IS NULL)";
    private static final String APP_NODES = "SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=? AND " + LIVE;

    private final String appId;
    private final String userId;
    private final int contactType;
    private final int flags;
    private final String parentId;
    private List<Contact> result;
    private ForceLoadContentObserver observer;

    public ContactLoader2(Context context, String appId, String userId, int contactType, int flags,
            String parentId) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        this.contactType = contactType;
        this.flags = flags;
        this.parentId = parentId;
    }

    @Override
    public List<Contact> loadInBackground() {
        String selection = "userId=? AND " + LIVE + " AND contactId IN (" + APP_NODES + ") AND contactId ";
        String[] args;
        if (StringUtils.isEmpty(parentId)) {
            selection += "NOT IN (SELECT contactId FROM NodeRelation WHERE userId=? AND " + LIVE
                    + " AND parentContactId IN (" + APP_NODES + "))";
            args = new String[]{userId, appId, userId, userId, appId, userId};
        } else {
            selection += "IN (SELECT contactId FROM NodeRelation WHERE parentContactId=? AND userId=? AND " + LIVE + ")";
            args = new String[]{userId, appId, userId, parentId, userId};
        }
        Cursor cursor = BaseDao.query(getContext(), OrganizationDao.CONTENT_URI, COLUMNS, selection, args, "name");
        ArrayList<Contact> list = new ArrayList<Contact>();
        while (cursor != null && cursor.moveToNext()) {
            if (flags != 0 && (flags & (1 << cursor.getInt(2))) == 0) {
                continue;
            }
            Contact contact = new Contact();
            contact.setContactId(cursor.getString(0));
            contact.setName(cursor.getString(1));
            contact.setType(contactType);
            list.add(contact);
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    @Override
    public void deliverResult(List<Contact> data) {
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
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(OrganizationDao.CONTENT_URI, false, observer);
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
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        result = null;
    }
}
