package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A property of a contact (ContactProperty row), such as a short name, a birthday, a vcard level
 * or a form field: its id, key, label (the name of a custom field), value and time.
 */
public final class CompanyProperties {

    private static final String[] COLUMNS = {"key", "label", "value", "time", "propertyId"};
    private static final String[] VALUE_COLUMNS = {"value"};
    private static final String[] CONTACT_VALUE_COLUMNS = {"contactId", "value"};
    private static final String ACTIVE = " AND (status NOT IN ('0','d') OR status IS NULL)";

    private String id;
    private String key;
    private String label;
    private String value;
    private long time;

    /**
     * The properties of a contact, in stored order; null when none.
     */
    public static ArrayList<CompanyProperties> listByContact(Context context, String userId, String contactId) {
        return readList(BaseDao.query(context, ContactsUri.CONTENT_URI, COLUMNS, "contactId=? AND userId=?" + ACTIVE,
                new String[]{contactId, userId}, "_id ASC"));
    }

    /**
     * The contact's properties in the given keys, within a group when groupId is given; null when
     * none or when keys is empty.
     */
    public static ArrayList<CompanyProperties> queryByKeys(Context context, String groupId, String contactId,
                                                           String[] keys) {
        if (keys == null || keys.length == 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = groupId != null
                ? BaseDao.buildInSelection(selection, "key", keys, new String[]{"contactId", "groupId"},
                new String[]{contactId, groupId})
                : BaseDao.buildInSelection(selection, "key", keys, "contactId", contactId);
        selection.append(ACTIVE);
        return readList(BaseDao.query(context, ContactsUri.CONTENT_URI, COLUMNS, selection.toString(), args, "_id ASC"));
    }

    private static ArrayList<CompanyProperties> readList(Cursor cursor) {
        ArrayList<CompanyProperties> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<CompanyProperties>();
            while (cursor.moveToNext()) {
                CompanyProperties property = new CompanyProperties();
                property.key = cursor.getString(0);
                property.label = cursor.getString(1);
                property.value = cursor.getString(2);
                property.time = cursor.getLong(3);
                property.id = cursor.getString(4);
                list.add(property);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    /**
     * The value of a contact's property, or null.
     */
    public static String getValue(Context context, String contactId, String key, String userId) {
        return BaseDao.getFirstString(BaseDao.query(context, ContactsUri.CONTENT_URI, VALUE_COLUMNS,
                "contactId=? AND key=? AND userId=?" + ACTIVE, new String[]{contactId, key, userId}));
    }

    /**
     * Maps contact id to the value of key, over the contact and the contacts under it (its org
     * members and its related contacts), or over all the user's contacts when contactId is null.
     */
    public static HashMap<String, String> queryProperties(Context context, String userId, String contactId,
                                                          String key) {
        Cursor cursor;
        if (contactId == null) {
            cursor = BaseDao.query(context, ContactsUri.CONTENT_URI, CONTACT_VALUE_COLUMNS, "key=? AND userId=?" + ACTIVE,
                    new String[]{key, userId});
        } else {
            cursor = BaseDao.query(context, ContactsUri.CONTENT_URI, CONTACT_VALUE_COLUMNS,
                    "key=? AND userId=? AND (contactId=?"
                            + " OR contactId IN (SELECT contactId FROM Contact WHERE orgId=? AND userId=?)"
                            + " OR contactId IN (SELECT contactId FROM ContactRelation WHERE parentContactId=? AND userId=?))"
                            + ACTIVE,
                    new String[]{key, userId, contactId, contactId, userId, contactId, userId});
        }
        HashMap<String, String> map = new HashMap<String, String>();
        while (cursor != null && cursor.moveToNext()) {
            map.put(cursor.getString(0), cursor.getString(1));
        }
        BaseDao.closeCursor(cursor);
        return map;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
