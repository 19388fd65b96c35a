package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * A contact picked in an app (RelatedContact row), such as a station or the classes of a form,
 * kept by contact type and by the category and source (behavior) it was picked for.
 */
public final class ContactQuery extends BaseDao {

    private static final String[] CONTACT_ID_COLUMNS = {"contactId"};

    private String appId;
    private String contactId;
    /** Integer.MIN_VALUE leaves the type unset. */
    private int contactType = Integer.MIN_VALUE;
    private String categoryId;
    private String sourceId;

    /**
     * The picked contact ids in stored order; null when none. A null categoryId or sourceId
     * matches any.
     */
    public static String[] queryIds(Context context, String appId, String userId, int contactType,
                                    String categoryId, String sourceId) {
        StringBuilder selection = new StringBuilder("appId=? AND userId=? AND contactType=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(appId);
        args.add(userId);
        args.add(String.valueOf(contactType));
        if (categoryId != null) {
            selection.append(" AND categoryId=?");
            args.add(categoryId);
        }
        if (sourceId != null) {
            selection.append(" AND sourceId=?");
            args.add(sourceId);
        }
        ArrayList<String> ids = toStringList(query(context, ContactTable.CONTENT_URI, CONTACT_ID_COLUMNS,
                selection.toString(), args.toArray(new String[args.size()]), "_id ASC"), false);
        return ids != null ? ids.toArray(new String[ids.size()]) : null;
    }

    @Override
    public void toValues(ContentValues values) {
        if (appId != null) {
            values.put("appId", appId);
        }
        if (contactId != null) {
            values.put("contactId", contactId);
        }
        if (contactType != Integer.MIN_VALUE) {
            values.put("contactType", contactType);
        }
        if (categoryId != null) {
            values.put("categoryId", categoryId);
        }
        if (sourceId != null) {
            values.put("sourceId", sourceId);
        }
        if (getUserId() != null) {
            values.put("userId", getUserId());
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }
}
