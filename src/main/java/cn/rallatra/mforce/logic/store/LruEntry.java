package cn.rallatra.mforce.logic.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class LruEntry extends BaseDao {

    private static final Uri uri = LruContract.CONTENT_URI;

    private String msgId;
    private String appId;
    private String lruTimestamp;

    /**
     * column goes into the projection as-is, so it must be a real column of the LRU table. The
     * value comes from the first matching row.
     */
    public static String queryColumn(final Context context, final String msgId,
                                     final String appId, final String userId, final String column) {
        final Cursor cursor = BaseDao.query(context, LruEntry.uri,
                new String[]{column},
                "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        return BaseDao.getFirstString(cursor);
    }

    // Updates the column of an existing row, otherwise inserts a new row
    public static synchronized boolean upsertColumn(final Context context, final String msgId,
                                                    final String appId, final String userId, final String column, final String value) {
        // The class-level lock makes this check and the insert below one step for callers in this
        // process. Without it, two threads could both see no row and insert two rows for the same
        // key.
        final Cursor cursor = BaseDao.query(context, LruEntry.uri,
                BaseDao.ID_PROJECTION,
                "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        boolean success = false;
        // On the update path, success means at least one row changed.
        if (BaseDao.exists(cursor)) {
            final ContentValues values = new ContentValues(1);
            values.put(column, value);
            success = BaseDao.update(context, LruEntry.uri,
                    values,
                    "msgId=? AND appId=? AND userId=?",
                    new String[]{msgId, appId, userId}) > 0;
        } else {
            // Capacity 4: the three key columns plus the requested one.
            final ContentValues values = new ContentValues(4);
            values.put("msgId", msgId);
            values.put("appId", appId);
            values.put("userId", userId);
            values.put(column, value);
            // On the insert path, success needs a returned URI carrying a positive row id.
            final Uri uri = BaseDao.insert(context, LruEntry.uri, values);
            if (uri != null) {
                success = ContentUris.parseId(uri) > 0;
            }
        }
        return success;
    }

    @Override
    public final void toValues(final ContentValues values) {
        if (this.msgId != null) {
            values.put("msgId", this.msgId);
        }
        if (this.appId != null) {
            values.put("appId", this.appId);
        }
        if (this.lruTimestamp != null) {
            // The timestamp is stored as lruTs.
            values.put("lruTs", this.lruTimestamp);
        }
        final String userId = this.getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
    }

    @Override
    protected final Uri getContentUri(final Context context) {
        return BaseDao.buildItemUri(context, LruEntry.uri, this.getId());
    }

}
