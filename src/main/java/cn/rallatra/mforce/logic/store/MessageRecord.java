/*
 * Reads and writes message rows held as a tableId plus a data string. Both record lookups filter
 * by msgId, appId and userId, drop rows whose status is '0' or 'd', and load only tableId and data
 * into fresh records. queryTableIds returns, from the tableIds given, those found in matching
 * rows. For writing, setters fill a record and toValues copies the set fields plus the user id.
 */
package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.mforce.logic.MessageUris;

import java.util.ArrayList;

public final class MessageRecord extends BaseDao {
    private static final Uri uri = MessageUris.uri;
    private static final String[] projection = new String[]{
            Columns.tableId, Columns.data
    }, tableIdProjection = new String[]{
            Columns.tableId
    };

    public static ArrayList<MessageRecord> queryList(Context context, String msgId, String appId, String userId) {
        // The explicit IS NULL branch is needed because, in SQL, NOT IN on a NULL status yields
        // NULL. Without it, rows that have no status at all would be dropped.
        Cursor c = query(context, uri, projection,
                Columns.msgId + "=? AND " + Columns.appId + "=? AND "
                        + Columns.userId + "=? AND (" + Columns.status + " NOT IN ('0','d') OR " + Columns.status + " IS NULL)",
                new String[]{msgId, appId, userId});
        ArrayList<MessageRecord> list = null;
        // Returns null when no rows match. Only tableId and data are loaded; the other fields stay
        // at their defaults.
        if (getCount(c) > 0) {
            list = new ArrayList<MessageRecord>();
            final int iTableId = 0, iData = iTableId + 1;
            while (c.moveToNext()) {
                MessageRecord record = new MessageRecord();
                list.add(record);
                record.tableId = c.getString(iTableId);
                record.data = c.getString(iData);
            }
        }
        closeCursor(c);
        return list;
    }

    public static ArrayList<String> queryTableIds(Context context, String tableIds[], String appId, String msgId, String userId) {
        ArrayList<String> results = null;
        if (tableIds != null && tableIds.length > 0) {
            // The prefix ends in "AND " so the tableId condition queryIds adds joins it; the
            // arguments bind msgId, appId and userId in that order.
            StringBuilder selection = new StringBuilder().append(Columns.msgId).append("=? AND ")
                    .append(Columns.appId).append("=? AND ")
                    .append(Columns.userId).append("=? AND ");
            String[] selectionArgs = new String[]{msgId, appId, userId};
            results = queryIds(context, uri, tableIdProjection, selection, selectionArgs, Columns.tableId, tableIds, null, null);
        }
        return results;
    }

    public static MessageRecord queryFirst(Context context, String msgId, String appId, String userId) {
        // Reads through MessageUris.queryUri rather than uri, with the same status filter as
        // queryList; only the first row is kept.
        Cursor c = query(context, MessageUris.queryUri, projection,
                Columns.msgId + "=? AND " + Columns.appId + "=? AND "
                        + Columns.userId + "=? AND (" + Columns.status + " NOT IN ('0','d') OR " + Columns.status + " IS NULL)",
                new String[]{msgId, appId, userId});
        MessageRecord record = null;
        // Null is returned when no row matches; the cursor is closed on both paths.
        if (moveToFirst(c)) {
            final int iTableId = 0, iData = iTableId + 1;
            record = new MessageRecord();
            record.tableId = c.getString(iTableId);
            record.data = c.getString(iData);
        }
        closeCursor(c);
        return record;
    }

    private String appId;
    private String msgId;
    private String tableId, data;
    private String status;
    private long createTime;

    public final String getData() {
        return data;
    }

    public final void setCreateTime(long n) {
        createTime = n;
    }

    @Override
    public final void toValues(ContentValues values) {
        if (appId != null) values.put(Columns.appId, appId);
        if (msgId != null) values.put(Columns.msgId, msgId);
        if (tableId != null) values.put(Columns.tableId, tableId);
        if (data != null) values.put(Columns.data, data);
        if (status != null) values.put(Columns.status, status);
        // Any createTime from 0 upward is written, so the default 0 goes out when setCreateTime
        // was never called. Only a negative value is skipped.
        if (createTime > -1) values.put(Columns.createTime, Long.valueOf(createTime));

        String userId = getUserId();
        if (userId != null) values.put(Columns.userId, userId);
    }

    public final void setAppId(String n) {
        appId = n;
    }

    public final void setMsgId(String n) {
        msgId = n;
    }

    public final void setTableId(String n) {
        tableId = n;
    }

    public final void setData(String n) {
        data = n;
    }

    public final void setStatus(String n) {
        status = n;
    }

    public static final class Columns {
        public static final String tableId = "tableId";
        public static final String appId = "appId";
        public static final String msgId = "msgId";
        public static final String data = "data";
        public static final String status = "status";
        public static final String createTime = "createTime";
        public static final String userId = "userId";
    }
}
