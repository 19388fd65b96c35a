/*
 * Stores and reads message attachment rows through a content provider. Static query methods build
 * selection strings whose ? placeholders are bound, in order, from a parallel argument array. They
 * run them against the attachment uri and turn the cursor into records through queryList,
 * firstOrNull or fillFromCursor, which reads columns by their position in projection. Update
 * methods write small ContentValues keyed by the row _ID and report whether any row changed. An
 * instance works the other way: setters fill it, and toValues writes only the fields that differ
 * from their unset markers, together with the user id.
 */
package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class AttachmentRecord extends BaseDao {

    private static final Uri uri = AttachmentUris.CONTENT_URI;
    /**
     * The order of projection is a contract with fillFromCursor, which reads by index; adding or
     * moving a column here means changing the indices there too.
     */
    private static final String[] projection = new String[]{
            Columns.appId, Columns.msgId, Columns.type, Columns.localUri, Columns.remoteUri, Columns.fileName, Columns.length, Columns.status,
            BaseColumns._ID, Columns.aId, Columns.thumbStatus, Columns.viewStatus, Columns.hO, Columns.desc, Columns.url
    }, aIdProjection = new String[]{
            Columns.aId
    }, localUriProjection = new String[]{
            Columns.localUri
    };

    public static AttachmentRecord queryById(Context context, long id) {
        // The id is bound as a string; firstOrNull closes the cursor and returns null when no row
        // matches.
        return firstOrNull(query(context, uri, projection, BaseColumns._ID + "=?", new String[]{String.valueOf(id)}));
    }

    public static AttachmentRecord queryByRemoteUri(Context context, String appId, String msgId, String userId, String remoteUri) {
        // Arguments follow placeholder order (msgId, appId, userId, remoteUri), not the order of
        // the method's parameters.
        Cursor c = query(context, uri, projection,
                Columns.msgId + "=? AND " + Columns.appId + "=? AND "
                        + Columns.userId + "=? AND " + Columns.remoteUri + "=?",
                new String[]{msgId, appId, userId, remoteUri});
        return firstOrNull(c);
    }

    public static ArrayList<String> queryLocalUris(Context context, String userId) {
        // Only localUri is projected, so toStringList receives a one-column cursor.
        Cursor c = query(context, uri, localUriProjection, Columns.userId + "=?", new String[]{userId});
        return toStringList(c, false);
    }

    public static ArrayList<AttachmentRecord> queryByMsg(Context context, String appId, String msgId, String userId) {
        Cursor c = query(context, uri, projection,
                Columns.msgId + "=? AND " + Columns.appId + "=? AND " + Columns.userId + "=?",
                new String[]{msgId, appId, userId});
        // queryList yields null, not an empty list, when nothing matches.
        return queryList(c);
    }

    public static ArrayList<AttachmentRecord> queryByMsgAndTypes(Context context, String appId, String msgId, int types[], String userId) {
        ArrayList<AttachmentRecord> list = null;
        // A null or empty types array skips the query and returns null.
        if (types != null && types.length > 0) {
            final int n = types.length;
            StringBuilder selection = new StringBuilder();
            // The array holds three fixed arguments plus one per type. For types {2, 5} the code
            // builds "msgId=? AND appId=? AND userId=? AND type IN (?,?)" with the arguments
            // msgId, appId, userId, "2", "5".
            String[] selectionArgs = new String[3 + n];
            selection.append(
                    Columns.msgId + "=? AND " + Columns.appId + "=? AND "
                            + Columns.userId + "=? AND " + Columns.type + " IN (?");
            selectionArgs[0] = msgId;
            selectionArgs[1] = appId;
            selectionArgs[2] = userId;
            // The first type fills the ? already opened by "IN (?", so the loop starts at index 1
            // and puts a comma before each further placeholder.
            selectionArgs[3] = String.valueOf(types[0]);
            for (int i = 1; i < n; ++i) {
                selection.append(",?");
                selectionArgs[3 + i] = String.valueOf(types[i]);
            }
            selection.append(")");
            Cursor c = query(context, uri, projection, selection.toString(),
                    selectionArgs, Columns.aId + " ASC");
            list = queryList(c);
        }
        return list;
    }

    public static ArrayList<AttachmentRecord> queryByMsgIds(Context context, String appId, String msgIds[], String userId) {
        ArrayList<AttachmentRecord> list = null;
        if (msgIds != null && msgIds.length > 0) {
            StringBuilder selection = new StringBuilder();
            // buildInSelection writes the clause into selection and returns the arguments. The
            // extra names and values are paired by index: appId with appId, and userId with
            // userId.
            String[] selectionArgs = buildInSelection(selection, Columns.msgId, msgIds,
                    new String[]{Columns.appId, Columns.userId}, new String[]{appId, userId});
            Cursor c = query(context, uri, projection, selection.toString(),
                    selectionArgs, Columns.aId + " ASC");
            list = queryList(c);
        }
        return list;
    }

    public static ArrayList<AttachmentRecord> queryByAppIds(Context context, String appIds[], String userId) {
        ArrayList<AttachmentRecord> list = null;
        if (appIds != null && appIds.length > 0) {
            StringBuilder selection = new StringBuilder();
            // The single-name overload pairs the userId column with the userId value.
            String[] selectionArgs = buildInSelection(selection, Columns.appId, appIds, Columns.userId, userId);
            Cursor c = query(context, uri, projection, selection.toString(), selectionArgs);
            list = queryList(c);
        }
        return list;
    }

    public static ArrayList<String> queryLocalUrisByMsgIds(Context context, String msgIds[], String appId, String userId) {
        return queryIds(context, uri, localUriProjection, Columns.msgId, msgIds,
                new String[]{Columns.appId, Columns.userId},
                new String[]{appId, userId});
    }

    public static ArrayList<String> queryAIds(Context context, String aIds[], String appId, String msgId, String userId) {
        ArrayList<String> results = null;
        if (aIds != null && aIds.length > 0) {
            // The prefix ends in "AND " so that the aId condition queryIds adds continues the same
            // clause. The three arguments bind msgId, appId and userId in that order.
            StringBuilder selection = new StringBuilder()
                    .append(Columns.msgId).append("=? AND ")
                    .append(Columns.appId).append("=? AND ")
                    .append(Columns.userId).append("=? AND ");
            String[] selectionArgs = new String[]{msgId, appId, userId};
            results = queryIds(context, uri, aIdProjection, selection, selectionArgs, Columns.aId, aIds, null, null);
        }
        return results;
    }

    /**
     * Copies one cursor row into record. The cursor must already sit on a row and carry
     * projection's columns in projection's order, since each index is its predecessor plus one.
     * The hO column lands in extraInfo.
     */
    private static void fillFromCursor(Cursor c, AttachmentRecord record) {
        // projection: appId, msgId, type, localUri, remoteUri, fileName, length, status, _id, aId, thumbStatus, viewStatus, hO, desc, url
        final int iAppId = 0, iMsgId = iAppId + 1, iType = iMsgId + 1, iLocalUri = iType + 1, iRemoteUri = iLocalUri + 1, iFileName = iRemoteUri + 1,
                iLength = iFileName + 1, iStatus = iLength + 1, iid = iStatus + 1, iaId = iid + 1,
                iThumbStatus = iaId + 1, iViewStatus = iThumbStatus + 1, iHO = iViewStatus + 1,
                iDesc = iHO + 1, iUrl = iDesc + 1;

        record.setAppId(c.getString(iAppId));
        record.setMsgId(c.getString(iMsgId));
        record.setType(c.getInt(iType));
        record.setLocalUri(c.getString(iLocalUri));
        record.setRemoteUri(c.getString(iRemoteUri));
        record.setFileName(c.getString(iFileName));
        record.setLength(c.getLong(iLength));
        record.setStatus(c.getInt(iStatus));
        record.setId(c.getLong(iid));
        record.setAId(c.getString(iaId));
        record.setThumbStatus(c.getInt(iThumbStatus));
        record.setViewStatus(c.getInt(iViewStatus));
        record.setExtraInfo(c.getString(iHO));
        record.setDesc(c.getString(iDesc));
        record.setUrl(c.getString(iUrl));
    }

    public static boolean updateStatus(Context context, long id, int status) {
        ContentValues values = new ContentValues(1);
        values.put(Columns.status, Integer.valueOf(status));
        // Sets only status. Returns true when at least one row with this _ID changed, and false
        // when no such row exists.
        return update(context, uri, values, BaseColumns._ID + "=?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public static boolean updateLocalUri(Context context, long id, String filePath, int status) {
        ContentValues values = new ContentValues(2);
        // Status and the new local path are written in the same update call.
        values.put(Columns.status, Integer.valueOf(status));
        values.put(Columns.localUri, filePath);
        return update(context, uri, values, BaseColumns._ID + "=?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public static boolean updateTransferState(Context context, long attId, String realFilePath, int status, int thumbStatus, boolean positive) {
        ContentValues values = new ContentValues(3);
        values.put(Columns.status, Integer.valueOf(status));
        values.put(Columns.thumbStatus, Integer.valueOf(thumbStatus));
        // positive chooses which column receives the path: true writes remoteUri, false writes
        // localUri. Status and thumbStatus are written either way.
        values.put(positive ? Columns.remoteUri : Columns.localUri, realFilePath);
        return update(context, uri, values, BaseColumns._ID + "=?", new String[]{String.valueOf(attId)}) > 0;
    }

    public static ArrayList<AttachmentRecord> queryByContact(Context context, String appId, String contactId, String userId) {
        // The subquery picks the msgIds of IMMsg rows for the contact. userId is bound twice, once
        // inside the subquery and once for the outer filter, so the arguments run contactId,
        // userId, appId, userId.
        Cursor c = query(context, uri, projection, Columns.msgId + " IN (SELECT msgId FROM IMMsg"
                + " WHERE contactId=? AND userId=?) AND "
                + Columns.appId + "=? AND " + Columns.userId + "=?", new String[]{contactId, userId, appId, userId});
        return queryList(c);
    }

    public static ArrayList<String> queryAIdsByMsgIds(Context context, String appId, String msgIds[], String userId) {
        ArrayList<String> results = null;
        if (msgIds != null && msgIds.length > 0) {
            // The second extra name carries a literal "status=100 AND" in front of userId. Only
            // rows with status 100 count, while userId still takes the second value. An empty
            // msgIds array returns null.
            results = queryIds(context, uri, aIdProjection, Columns.msgId, msgIds,
                    new String[]{Columns.appId, Columns.status + "=100"
                            + " AND " + Columns.userId}, new String[]{appId, userId});
        }
        return results;
    }

    public static ArrayList<AttachmentRecord> queryUnfinished(Context context, String msgIds[], String userId) {
        ArrayList<AttachmentRecord> list = null;
        if (msgIds != null && msgIds.length > 0) {
            StringBuilder selection = new StringBuilder();
            // The embedded literals exclude type 9 and rows whose status is already 100; only
            // userId takes a bound value.
            String[] selectionArgs = buildInSelection(selection, Columns.msgId, msgIds,
                    new String[]{Columns.type + "!=9"
                            + " AND " + Columns.status + "!=100"
                            + " AND " + Columns.userId}, new String[]{userId});
            Cursor c = query(context, uri, projection, selection.toString(), selectionArgs);
            // Unlike queryList, a non-null cursor with no rows yields an empty list rather than
            // null. Null comes back only when msgIds is empty or the cursor is null.
            if (c != null) {
                list = new ArrayList<AttachmentRecord>();
                if (getCount(c) > 0) {
                    while (c.moveToNext()) {
                        AttachmentRecord record = new AttachmentRecord();
                        list.add(record);
                        fillFromCursor(c, record);
                    }
                }
            }
            closeCursor(c);
        }
        return list;
    }

    public static boolean markThumbReady(Context context, long id) {
        ContentValues values = new ContentValues(2);
        // Sets both status and thumbStatus to 1 in one update.
        values.put(Columns.status, Integer.valueOf(1));
        values.put(Columns.thumbStatus, Integer.valueOf(1));
        return update(context, uri, values, BaseColumns._ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public static boolean updateStatusIfPending(Context context, long id, int status) {
        ContentValues values = new ContentValues(1);
        values.put(Columns.status, Integer.valueOf(status));
        // Status 1 sits in the WHERE clause, so the row changes only while its status is still 1;
        // any other current status makes this return false without writing. For id 7 and status 3,
        // the update runs "_id=? AND status=?" with "7", "1" and sets status to 3.
        return update(context, uri, values, BaseColumns._ID + "=? AND "
                + Columns.status + "=?", new String[]{
                String.valueOf(id),
                String.valueOf(1)
        }) > 0;
    }

    public static AttachmentRecord queryFirstByMsg(Context context, String appId, String msgId, String userId) {
        // Same selection as queryByMsg, but only the first row is kept; no sort order is given, so
        // which row comes first is not defined.
        Cursor c = query(context, uri, projection, Columns.msgId + "=? AND " + Columns.appId + "=? AND " + Columns.userId + "=?",
                new String[]{msgId, appId, userId});
        return firstOrNull(c);
    }

    public static ArrayList<AttachmentRecord> queryUnfinishedByMsgIds(Context context, String appId, String msgIds[], String userId) {
        ArrayList<AttachmentRecord> list = null;
        if (msgIds != null && msgIds.length > 0) {
            StringBuilder selection = new StringBuilder();
            // Same filter as queryUnfinished, plus appId. The appId pair comes first, so it binds
            // the first extra value.
            String[] selectionArgs = buildInSelection(selection, Columns.msgId, msgIds,
                    new String[]{Columns.appId,
                            Columns.type + "!=9"
                                    + " AND " + Columns.status + "!=100"
                                    + " AND " + Columns.userId}, new String[]{appId, userId});
            Cursor c = query(context, uri, projection, selection.toString(), selectionArgs);
            if (c != null) {
                list = new ArrayList<AttachmentRecord>();
                if (getCount(c) > 0) {
                    while (c.moveToNext()) {
                        AttachmentRecord record = new AttachmentRecord();
                        list.add(record);
                        fillFromCursor(c, record);
                    }
                }
            }
            closeCursor(c);
        }
        return list;
    }

    public static boolean updateThumbStatus(Context context, long id) {
        ContentValues values = new ContentValues(1);
        // Only thumbStatus becomes 1; status is left as it is, unlike markThumbReady.
        values.put(Columns.thumbStatus, Integer.valueOf(1));
        return update(context, uri, values, BaseColumns._ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public static int queryType(Context context, String msgId, String appId, String userId) {
        Cursor c = query(context, uri, new String[]{Columns.type}, Columns.msgId + "=? AND "
                + Columns.appId + "=? AND " + Columns.userId + "=?", new String[]{msgId, appId, userId});
        // -1 is the fallback handed to getFirstInt, the same marker used for an unset type field.
        return getFirstInt(c, -1);
    }

    public static boolean markViewed(Context context, long id) {
        ContentValues values = new ContentValues(1);
        // viewStatus 2 is written without checking the current value.
        values.put(Columns.viewStatus, Integer.valueOf(2));
        return update(context, uri, values, BaseColumns._ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Drains the cursor into records and closes it. Returns null when getCount reports no rows, so
     * callers must handle null rather than an empty list.
     */
    private static ArrayList<AttachmentRecord> queryList(Cursor c) {
        ArrayList<AttachmentRecord> list = null;
        if (getCount(c) > 0) {
            list = new ArrayList<AttachmentRecord>();
            while (c.moveToNext()) {
                AttachmentRecord record = new AttachmentRecord();
                list.add(record);
                fillFromCursor(c, record);
            }
        }
        closeCursor(c);
        return list;
    }

    private static AttachmentRecord firstOrNull(Cursor c) {
        AttachmentRecord record = null;
        try {
            // The finally block closes the cursor even if reading a column throws.
            if (moveToFirst(c)) {
                record = new AttachmentRecord();
                fillFromCursor(c, record);
            }
        } finally {
            closeCursor(c);
        }
        return record;
    }

    private String appId, msgId, aId, localUri, remoteUri, fileName;
    /**
     * Fields start at unset markers: -1 for type and length, -2 for the three status fields, null
     * for the strings. toValues skips a field still at its marker, so a record with only some
     * setters called writes only those columns, and a type of -1 or a status of -2 can never be
     * stored.
     */
    private int type = -1;
    private long length = -1;
    private int status = -2, thumbStatus = -2, viewStatus = -2;
    private String extraInfo, desc, url;

    public final String getUrl() {
        return url;
    }

    public void setType(int n) {
        type = n;
    }

    public final void setLength(long n) {
        length = n;
    }

    @Override
    public final void toValues(ContentValues values) {
        if (appId != null) values.put(Columns.appId, appId);
        if (aId != null) values.put(Columns.aId, aId);
        if (msgId != null) values.put(Columns.msgId, msgId);
        if (type != -1) values.put(Columns.type, Integer.valueOf(type));
        if (localUri != null) values.put(Columns.localUri, localUri);
        if (remoteUri != null) values.put(Columns.remoteUri, remoteUri);
        if (fileName != null) values.put(Columns.fileName, fileName);
        if (length != -1) values.put(Columns.length, Long.valueOf(length));
        if (status != -2) values.put(Columns.status, Integer.valueOf(status));
        if (thumbStatus != -2) values.put(Columns.thumbStatus, Integer.valueOf(thumbStatus));
        if (viewStatus != -2) values.put(Columns.viewStatus, Integer.valueOf(viewStatus));
        if (extraInfo != null) values.put(Columns.hO, extraInfo);
        if (desc != null) values.put(Columns.desc, desc);
        if (url != null) values.put(Columns.url, url);

        // userId comes from the BaseDao getter and is written only when non-null.
        String userId = getUserId();
        if (userId != null) values.put(Columns.userId, userId);
    }

    public final void setUrl(String n) {
        url = n;
    }

    public final String getDesc() {
        return desc;
    }

    public final void setStatus(int n) {
        status = n;
    }

    public final void setDesc(String n) {
        desc = n;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final void setThumbStatus(int n) {
        thumbStatus = n;
    }

    public final void setExtraInfo(String n) {
        extraInfo = n;
    }

    public final String getAId() {
        return aId;
    }

    public final void setViewStatus(int n) {
        viewStatus = n;
    }

    public final void setAId(String n) {
        aId = n;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String n) {
        appId = n;
    }

    // Records with the same non-zero row id are equal; otherwise the base comparison decides.
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            AttachmentRecord other = (AttachmentRecord) o;
            // An id of 0 never matches by id: two records both at 0 fall through to super.equals.
            result = id != 0L && id == other.id ? true : super.equals(o);
        } else {
            result = false;
        }
        return result;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String n) {
        msgId = n;
    }

    public int getType() {
        return type;
    }

    public final void setLocalUri(String n) {
        localUri = n;
    }

    public final String getLocalUri() {
        return localUri;
    }

    public final void setRemoteUri(String n) {
        remoteUri = n;
    }

    public final String getRemoteUri() {
        return remoteUri;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String n) {
        fileName = n;
    }

    public final long getLength() {
        return length;
    }

    public final int getStatus() {
        return status;
    }

    public final int getThumbStatus() {
        return thumbStatus;
    }

    public final int getViewStatus() {
        return viewStatus;
    }

    /**
     * Removes one attachment row by its row id.
     */
    public static int delete(Context context, long id) {
        return delete(context, uri, id, null, null);
    }

    public static final class Columns {
        public static final String appId = "appId";
        public static final String aId = "aId";
        public static final String msgId = "msgId";
        public static final String type = "type";
        public static final String localUri = "localUri";
        public static final String remoteUri = "remoteUri";
        public static final String fileName = "fileName";
        public static final String length = "length";
        public static final String status = "status";
        public static final String thumbStatus = "thumbStatus";
        public static final String viewStatus = "viewStatus";
        public static final String hO = "hO";
        public static final String desc = "desc";
        public static final String url = "url";
        public static final String userId = "userId";
    }
}
