package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * All projections here share the same first ten column positions. That lets fillFromCursor read a
 * cursor from any of them.
 */
public final class ChatMessage extends BaseDao
{
    private static final Uri uri = AppInfoUri.CONTENT_URI;
    /**
     * Other code refers to columns by index: projection[0] is _id, [6] status, [7] localTimestamp,
     * [8] remoteTimestamp. Reordering this array silently changes which column those lines touch.
     */
    private static final String[] projection = new String[] { "_id", "msgId", "contactId", "childContactId", "direction", "type", "status", "localTimestamp", "remoteTimestamp", "mt" };
    /**
     * Same as projection with textContent added at index 10, which fillWithText reads.
     */
    private static final String[] textProjection = new String[] { "_id", "msgId", "contactId", "childContactId", "direction", "type", "status", "localTimestamp", "remoteTimestamp", "mt", "textContent" };
    /**
     * Indexes 0 to 10 line up with textProjection; 11 to 15 are Contact columns. Names present in
     * both joined tables need their table prefix, or SQLite rejects them as ambiguous.
     */
    private static final String[] joinedProjection = new String[] { "IMMsg._id", "IMMsg.msgId", "IMMsg.contactId", "IMMsg.childContactId", "direction", "IMMsg.type", "IMMsg.status", "localTimestamp", "remoteTimestamp", "IMMsg.mt", "textContent", "Contact.contactId", "Contact.name", "Contact.type", "Contact.avatar", "Contact.position" };
    private static final String[] msgIdProjection = new String[] { "msgId" };
    private static final String[] contactIdProjection = new String[] { "contactId" };
    /**
     * Order msgId, status, _id is what readSummary reads.
     */
    private static final String[] statusProjection = new String[] { "msgId", "status", "_id" };

    private String bId;
    private int status;
    private String childContactId;
    private Contact contact;
    private String contactId;
    private String ext;
    private int direction;
    private long localTimestamp;
    private String mt;
    private String msgId;
    private String textContent;
    private long remoteTimestamp;
    private int syncStatus;
    private int type;

    /**
     * Sets syncStatus to 3 only on the listed msgIds of this user whose syncStatus is still 1.
     * Returns -1 rather than 0 when msgIds is null or empty, so callers can tell "nothing asked"
     * from "nothing matched".
     */
    public static int markSyncedByMsgIds(Context context, String userId, String[] msgIds)
    {
        if ((msgIds != null) && (msgIds.length > 0)) {
            ContentValues values = new ContentValues(2);
            values.put("syncStatus", Integer.valueOf(3));
            values.put("don't notify", Boolean.valueOf(true));
            StringBuilder whereBuilder = new StringBuilder();
            String[] whereArgs = buildInSelection(whereBuilder, "msgId", msgIds, new String[] { "syncStatus", "userId" }, new String[] { String.valueOf(1), userId });
            return update(context, uri, values, whereBuilder.toString(), whereArgs);
        }
        return -1;
    }


    /**
     * Reads indices 0 to 9, which all projections here share.
     */
    private static void fillFromCursor(Cursor c, ChatMessage m) {
        m.setId(c.getLong(0));
        m.msgId = c.getString(1);
        m.contactId = c.getString(2);
        m.childContactId = c.getString(3);
        m.direction = c.getInt(4);
        m.type = c.getInt(5);
        m.status = c.getInt(6);
        m.localTimestamp = c.getLong(7);
        m.remoteTimestamp = c.getLong(8);
        m.mt = c.getString(9);
    }

    public static ChatMessage findById(Context context, long localId) {
        ChatMessage chatMessage = null;
        Cursor cursor = query(context, uri, projection, new StringBuilder().append(projection[0]).append("=?").toString(), new String[] { String.valueOf(localId) });
        if (moveToFirst(cursor)) {
            chatMessage = new ChatMessage();
            fillFromCursor(cursor, chatMessage);
        }
        closeCursor(cursor);
        return chatMessage;
    }

    /**
     * Picks the smallest _id above localId for the same contact and user with direction 0.
     * Example: ids 5, 8, 12 with localId 8 gives 12. With no candidate the subquery yields NULL,
     * "_id = NULL" matches nothing, and null is returned.
     */
    public static ChatMessage findNextInContact(Context context, long localId, String contactId, String userId)
    {
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("_id ");
        whereBuilder.append("=(SELECT MIN(_id) FROM IMMsg WHERE ");
        whereBuilder.append("_id>? AND ");
        whereBuilder.append("contactId=? AND ");
        whereBuilder.append("direction=? AND ");
        whereBuilder.append("userId=?)");
        String[] selectionArgs = { String.valueOf(localId), contactId, String.valueOf(0), userId };
        return readSummary(query(context, uri, statusProjection, whereBuilder.toString(), selectionArgs));
    }

    public static ChatMessage findByMsgAndUser(Context context, String msgId, String userId)
    {
        ChatMessage chatMessage = null;
        Cursor cursor = query(context, uri, projection, "msgId=? AND userId=?", new String[] { msgId, userId });
        if (moveToFirst(cursor)) {
            chatMessage = new ChatMessage();
            fillFromCursor(cursor, chatMessage);
        }
        closeCursor(cursor);
        return chatMessage;
    }

    public static ChatMessage findByMsgContactUser(Context context, String msgId, String contactId, String userId)
    {
        ChatMessage chatMessage = null;
        Cursor cursor = query(context, uri, projection, "msgId=? AND contactId=? AND userId=?", new String[] { msgId, contactId, userId });
        if (moveToFirst(cursor)) {
            chatMessage = new ChatMessage();
            fillFromCursor(cursor, chatMessage);
        }
        closeCursor(cursor);
        return chatMessage;
    }

    /**
     * Matches rows where both status and syncStatus equal 1.
     */
    public static ArrayList<String> findUnsentMsgIds(Context context, String userId)
    {
        Cursor cursor = query(context, uri, msgIdProjection, "status=? AND syncStatus=? AND userId=?", new String[] { String.valueOf(1), String.valueOf(1), userId });
        return toStringList(cursor, false);
    }

    /**
     * Changes and returns the same list, dropping every id already stored for this user. Example:
     * [a, b, c] with b stored becomes [a, c]. ArrayList.remove drops one occurrence per stored
     * row, so a duplicated id can remain. A null or empty list is returned as is.
     */
    public static ArrayList<String> removeSyncedMsgIds(Context context, ArrayList<String> msgIds, String userId)
    {
        if ((msgIds != null) && (!msgIds.isEmpty())) {
            Object[] objects = msgIds.toArray(new String[msgIds.size()]);
            StringBuilder whereBuilder = new StringBuilder();
            String[] whereArgs = buildInSelection(whereBuilder, "msgId", (String[])objects, "userId", userId);
            Cursor cursor = query(context, uri, msgIdProjection, whereBuilder.toString(), whereArgs);

            if (getCount(cursor) > 0) {
                while (cursor.moveToNext()) {
                    msgIds.remove(cursor.getString(0));
                }
            }
            closeCursor(cursor);
        }
        return msgIds;
    }

    /**
     * Returns null for null or empty input. The query goes to the contact URI rather than uri.
     */
    public static ArrayList<String> findContactIdsByMsgIds(Context context, String[] msgIds, String userId) {
        if ((msgIds != null) && (msgIds.length > 0)) {
            return queryIds(context, AppInfoUri.contactUri, contactIdProjection, "msgId", msgIds, "userId", userId);
        }
        return null;
    }


    /**
     * Needs a cursor from textProjection or joinedProjection, since it reads index 10.
     */
    private static void fillWithText(Cursor c, ChatMessage m) {
        fillFromCursor(c, m);
        m.textContent = c.getString(10);
    }

    /**
     * True when at least one row was updated.
     */
    public static boolean updateStatus(Context context, long id, int status) {
        ContentValues values = new ContentValues(1);
        values.put(projection[6], Integer.valueOf(status));
        return update(context, uri, values, new StringBuilder().append(projection[0]).append("=?").toString(), new String[] { String.valueOf(id) }) > 0;
    }

    public static ChatMessage findWithTextById(Context context, long localId) {
        ChatMessage msg = null;
        Cursor c = query(context, uri, textProjection, new StringBuilder().append(projection[0]).append("=?").toString(), new String[] { String.valueOf(localId) });
        if (moveToFirst(c)) {
            msg = new ChatMessage();
            fillWithText(c, msg);
        }
        closeCursor(c);
        return msg;
    }

    /**
     * Mirror of findNextInContact, picking the largest _id below localId. Example: ids 5, 8, 12
     * with localId 8 gives 5.
     */
    public static ChatMessage findPreviousInContact(Context context, long localId, String contactId, String userId)
    {
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("_id ");
        whereBuilder.append("=(SELECT MAX(_id) FROM IMMsg WHERE ");
        whereBuilder.append("_id<? AND ");
        whereBuilder.append("contactId=? AND ");
        whereBuilder.append("direction=? AND ");
        whereBuilder.append("userId=?)");
        String[] selectionArgs = { String.valueOf(localId), contactId, String.valueOf(0), userId };
        return readSummary(query(context, uri, statusProjection, whereBuilder.toString(), selectionArgs));
    }

    /**
     * A Contact is attached only when the joined contact column (index 11) is non-null; otherwise
     * getContact stays null. Its id is taken from the message's own contactId.
     */
    public static ChatMessage findWithContactByMsg(Context context, String userId, String msgId)
    {
        ChatMessage chatMessage = null;
        String[] selectionArgs = { msgId, userId };
        Cursor cursor = query(context, AppInfoUri.joinedUri, joinedProjection, "IMMsg.msgId=? AND IMMsg.userId=?", selectionArgs);

        if (moveToFirst(cursor)) {
            chatMessage = new ChatMessage();
            fillWithText(cursor, chatMessage);
            String contactId = cursor.getString(11);
            if (contactId != null) {
                Contact contact = new Contact();
                chatMessage.contact = contact;
                contact.setContactId(chatMessage.contactId);
                contact.setName(cursor.getString(12));
                contact.setType(cursor.getInt(13));
                contact.setAvatar(cursor.getString(14));
                contact.setPosition(cursor.getString(15));
            }
        }
        closeCursor(cursor);
        return chatMessage;
    }

    /**
     * Same as findWithContactByMsg, but the row is selected by local _id.
     */
    public static ChatMessage findWithContactById(Context context, long localId)
    {
        ChatMessage chatMessage = null;
        String[] whereValues = { String.valueOf(localId) };
        Cursor cursor = query(context, AppInfoUri.joinedUri, joinedProjection, "IMMsg._id=?", whereValues);

        if (moveToFirst(cursor)) {
            chatMessage = new ChatMessage();
            fillWithText(cursor, chatMessage);
            String contactId = cursor.getString(11);
            if (contactId != null) {
                Contact contact = new Contact();
                chatMessage.contact = contact;
                contact.setContactId(chatMessage.contactId);
                contact.setName(cursor.getString(12));
                contact.setType(cursor.getInt(13));
                contact.setAvatar(cursor.getString(14));
                contact.setPosition(cursor.getString(15));
            }
        }
        closeCursor(cursor);
        return chatMessage;
    }

    public static String findContactIdByMsg(Context context, String msgId, String userId) {
        Cursor cursor = query(context, uri, contactIdProjection, "msgId=? AND userId=?", new String[] { msgId, userId });
        return getFirstString(cursor);
    }

    public static boolean existsByMsgContactUser(Context context, String msgId, String contactId, String userId) {
        Cursor cursor = query(context, uri, ID_PROJECTION, "msgId=? AND contactId=? AND userId=?", new String[] { msgId, contactId, userId });
        return exists(cursor);
    }

    /**
     * Sets status to 3 on the matching row. Returns true when any row changed.
     */
    public static boolean markFailed(Context context, String contactId, String msgId, String userId) {
        ContentValues values = new ContentValues(1);
        values.put(projection[6], Integer.valueOf(3));
        return update(context, uri, values, "msgId=? AND contactId=? AND userId=?", new String[] { msgId, contactId, userId }) > 0;
    }

    /**
     * MAX yields one row even with no match, holding NULL, which SQLite cursors read as 0. So "no
     * messages" and a stored 0 look the same.
     */
    public static long findLatestRemoteTimestamp(Context context, String contactId, String userId) {
        Cursor cursor = query(context, uri, new String[] { new StringBuilder().append("MAX(").append(projection[8]).append(")").toString() }, "contactId=? AND userId=?", new String[] { contactId, userId });
        try
        {
            if (!moveToFirst(cursor)) {
                return 0L;
            }
            return cursor.getLong(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Expects statusProjection order: msgId, status, _id.
     */
    private static ChatMessage readSummary(Cursor cursor) {
        ChatMessage chatMessage = null;

        if (moveToFirst(cursor)) {
            chatMessage = new ChatMessage();
            chatMessage.msgId = cursor.getString(0);
            chatMessage.status = cursor.getInt(1);
            chatMessage.setId(cursor.getLong(2));
        }
        closeCursor(cursor);
        return chatMessage;
    }

    public final String getMsgId()
    {
        return this.msgId;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    public final void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    /**
     * Every column is put, including nulls and zero values. An update through these values
     * overwrites all of them, not just the set fields.
     */
    @Override
    public final void toValues(ContentValues values) {
        values.put(projection[1], this.msgId);
        values.put(projection[2], this.contactId);
        values.put(projection[3], this.childContactId);
        values.put(projection[4], Integer.valueOf(this.direction));
        values.put(projection[5], Integer.valueOf(this.type));
        values.put(textProjection[10], this.textContent);
        values.put(projection[6], Integer.valueOf(this.status));
        values.put("syncStatus", Integer.valueOf(this.syncStatus));
        values.put(projection[7], Long.valueOf(this.localTimestamp));
        values.put(projection[8], Long.valueOf(this.remoteTimestamp));
        values.put("bId", this.bId);
        values.put("ext", this.ext);
        values.put("mt", this.mt);
        values.put("userId", getUserId());
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getContactId() {
        return this.contactId;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getChildContactId() {
        return this.childContactId;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setRemoteTimestamp(long remoteTimestamp) {
        this.remoteTimestamp = remoteTimestamp;
    }

    public final void setChildContactId(String childContactId) {
        this.childContactId = childContactId;
    }

    public final int getType()
    {
        return this.type;
    }

    public final void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public final String getTextContent() {
        return this.textContent;
    }

    public final void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public final void setBusinessId(String businessId) {
        this.bId = businessId;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setExtra(String ext) {
        this.ext = ext;
    }

    public final long getRemoteTimestamp() {
        return this.remoteTimestamp;
    }

    public final void setMediaType(String mt)
    {
        this.mt = mt;
    }

    public final Contact getContact()
    {
        return this.contact;
    }

    public final String getMediaType() {
        return this.mt;
    }
}
