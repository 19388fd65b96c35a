package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Session rows are found per user, either by contactId or by remoteSessionId.
 */
public final class ChatSession extends BaseDao
{
    private static final Uri uri = AppMessageUri.CONTENT_URI;
    private static final String[] contactIdProjection = new String[] { "contactId" };
    /**
     * findByContact reads indices 1 to 5; _id at 0 is not copied, so the id is never set on the
     * result.
     */
    private static final String[] projection = new String[] { "_id", "msgId", "contactId", "timestamp", "newMsgCount", "remoteSessionId" };
    /**
     * One-row aggregate across all of this user's sessions.
     */
    private static final String[] sumProjection = new String[] { "SUM(newMsgCount)" };
    private static final String[] remoteSessionIdProjection = new String[] { "remoteSessionId" };

    private String msgId;

    private String contactId;

    private long timestamp;

    private String title;

    private String cType;

    /**
     * -1 means "not set", so toValues leaves the stored count alone. resetNewMsgCount sets 0,
     * which is then written. A session loaded by findByContact carries the stored count and writes
     * it back.
     */
    private int newMsgCount = -1;

    private String remoteSessionId;

    public static int sumNewMsgCount(Context context, String userId) {
        Cursor cursor = query(context, uri, sumProjection, "userId=?", new String[] { userId });
        return getFirstInt(cursor, 0);
    }

    public static boolean existsForContact(Context context, String contactId, String userId) {
        Cursor cursor = query(context, uri, ID_PROJECTION, "contactId=? AND userId=?", new String[] { contactId, userId });
        return BaseDao.exists(cursor);
    }

    public static boolean existsForRemoteSession(Context context, String remoteSessionId, String userId) {
        Cursor cursor = query(context, uri, ID_PROJECTION, "remoteSessionId=? AND userId=?", new String[] { remoteSessionId, userId });
        return BaseDao.exists(cursor);
    }

    public static String findContactIdByRemoteSession(Context context, String remoteSessionId, String userId) {
        Cursor cursor = query(context, uri, contactIdProjection, "remoteSessionId=? AND userId=?", new String[] { remoteSessionId, userId });
        return getFirstString(cursor);
    }

    /**
     * Returns null when absent. title and cType are not read back.
     */
    public static ChatSession findByContact(Context context, String contactId, String userId) {
        Cursor cursor = query(context, uri, projection, "contactId=? AND userId=?", new String[] { contactId, userId });
        ChatSession session = null;

        if (moveToFirst(cursor)) {
            session = new ChatSession();
            session.msgId = cursor.getString(1);
            session.contactId = cursor.getString(2);
            session.timestamp = cursor.getLong(3);
            session.newMsgCount = cursor.getInt(4);
            session.remoteSessionId = cursor.getString(5);
        }
        closeCursor(cursor);
        return session;
    }

    public static String findRemoteSessionIdByContact(Context context, String contactId, String userId)
    {
        Cursor cursor = query(context, uri, remoteSessionIdProjection, "contactId=? AND userId=?", new String[] { contactId, userId });
        return getFirstString(cursor);
    }

    public final String getContactId()
    {
        return this.contactId;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * null strings, a timestamp of 0 and a newMsgCount of -1 are left out. Because of that, a
     * timestamp of 0 can never be written.
     */
    @Override
    public final void toValues(ContentValues values) {
        String pending = null;
        if (this.msgId != null) {
            values.put("msgId", this.msgId);
        }
        if (this.contactId != null) {
            values.put("contactId", this.contactId);
        }
        if (this.timestamp != 0L) {
            values.put("timestamp", Long.valueOf(this.timestamp));
        }
        if (this.newMsgCount != -1) {
            values.put("newMsgCount", Integer.valueOf(this.newMsgCount));
        }
        if (this.remoteSessionId != null) {
            values.put("remoteSessionId", this.remoteSessionId);
        }
        if (this.title != null) {
            values.put("title", this.title);
        }
        if (this.cType != null) {
            values.put("cType", this.cType);
        }
        pending = getUserId();
        if (pending != null)
            values.put("userId", pending);
    }

    public final void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public final void resetNewMsgCount() {
        this.newMsgCount = 0;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    protected final Uri getContentUri(Context context) {
        return buildItemUri(context, uri, getId());
    }

    public final String getRemoteSessionId()
    {
        return this.remoteSessionId;
    }

    public final void setRemoteSessionId(String remoteSessionId) {
        this.remoteSessionId = remoteSessionId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCType(String cType)
    {
        this.cType = cType;
    }
}
