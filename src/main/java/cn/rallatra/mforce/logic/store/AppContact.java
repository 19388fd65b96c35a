package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtils;

import java.util.ArrayList;

/**
 * Contact rows are scoped by appId and userId, and optionally by type.
 */
public final class AppContact extends Contact
{
    private static final Uri uri = ContactContract.CONTENT_URI;
    private static final String[] contactIdProjection = new String[] { "contactId" };
    /**
     * Index order read by findContact: 0 contactId, 1 name, 2 avatar, 3 isF.
     */
    private static final String[] projection = new String[] { "contactId", "name", "avatar", "isF" };

    private String appId;
    private String contactName;
    private String displayName;
    private int isFriend;

    /**
     * The values pair with whereColumns by position, so userId goes with "userId" and appId with
     * "appId".
     */
    public static ArrayList<String> findContactIdsByAppUser(Context context, String[] contactIds, String userId, String appId)
    {
        String[] whereColumns = { "userId", "appId" };
        String[] whereValues = { userId, appId };

        return queryIds(context, uri, contactIdProjection, "contactId", contactIds, whereColumns, whereValues);
    }

    public static ArrayList<String> findContactIdsByAppUserType(Context context, String[] contactIds, String userId, String appId, String type)
    {
        String[] whereColumns = { "userId", "appId", "type" };
        String[] whereValues = { userId, appId, type };

        return queryIds(context, uri, contactIdProjection, "contactId", contactIds, whereColumns, whereValues);
    }

    public static boolean existsForAppUserType(Context context, String appId, String type, String appUserId)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("appId=? AND ");
        sb.append("userId=? AND ");
        sb.append("type=?");
        String[] whereArgs = { appId, appUserId, type };
        return delete(context, uri, sb.toString(), whereArgs) > 0;
    }

    /**
     * The type clause and its argument are added under the same condition. The arguments must
     * follow clause order: appId, userId, type if given, then contactId. A null or empty type
     * drops the type filter.
     */
    public static AppContact findContact(Context context, String appId, String type, String userId, String contactId) {
        StringBuilder sb = new StringBuilder();
        sb.append("appId=? AND ");
        sb.append("userId=? AND ");
        if (!StringUtils.isEmpty(type)) {
            sb.append("type=? AND ");
        }
        sb.append("contactId=?");

        String[] args = { appId, userId, contactId };
        if (!StringUtils.isEmpty(type)) {
            args = new String[] { appId, userId, type, contactId };
        }
        Cursor cursor = query(context, uri, projection, sb.toString(), args);

        AppContact contact = null;
        // Returns null when nothing matches. Only the first row is read.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            contact = new AppContact();
            contact.setContactId(cursor.getString(0));
            contact.setName(cursor.getString(1));
            contact.setAvatar(cursor.getString(2));
            contact.isFriend = cursor.getInt(3);
        }
        closeCursor(cursor);
        return contact;
    }

    /**
     * contactName is stored as "cN" and displayName as "sN". An isFriend value of -1 is omitted,
     * but a new object starts at 0, so it writes isF=0 unless setFriendFlag(-1) is called.
     */
    @Override
    public final void toValues(ContentValues values) {
        super.toValues(values);
        if (this.appId != null) {
            values.put("appId", this.appId);
        }
        if (this.contactName != null) {
            values.put("cN", this.contactName);
        }
        if (this.displayName != null) {
            values.put("sN", this.displayName);
        }
        if (this.isFriend != -1)
            values.put("isF", Integer.valueOf(this.isFriend));
    }

    public final void setFriendFlag(int friendFlag)
    {
        this.isFriend = friendFlag;
    }

    public final void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final int getFriendFlag()
    {
        return this.isFriend;
    }

    public final String getContactName()
    {
        return this.contactName;
    }

    public final String getDisplayName() {
        return this.displayName;
    }
}
