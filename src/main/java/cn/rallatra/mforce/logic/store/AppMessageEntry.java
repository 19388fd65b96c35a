package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stored message data, keyed by msgId, appId and user.
 */
public final class AppMessageEntry extends BaseDao {

    private static final Uri uri = MessageContract2.CONTENT_URI;
    private static final String[] FULL_COLUMNS = new String[]{
            "_id",
            "msgId",
            "appId",
            "data"
    };

    private String msgId;
    private String appId;
    private String data;

    /**
     * Restores the row id with setId so the returned entry can later act on its own row. Returns
     * null when no row matches.
     */
    public static AppMessageEntry findByMsgAndApp(final Context context, final String appId,
                                                  final String msgId, final String userId) {
        final Cursor cursor = BaseDao.query(context, AppMessageEntry.uri,
                AppMessageEntry.FULL_COLUMNS,
                "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        AppMessageEntry entry = null;
        if (BaseDao.moveToFirst(cursor)) {
            entry = new AppMessageEntry();
            entry.setId(cursor.getLong(0));
            entry.msgId = cursor.getString(1);
            entry.appId = cursor.getString(2);
            entry.data = cursor.getString(3);
        }
        BaseDao.closeCursor(cursor);
        return entry;
    }

    public final String getData() {
        return data;
    }

    /**
     * _id is never written here; the row id is held through the inherited id, not in values.
     */
    @Override
    public final void toValues(final ContentValues values) {
        if (this.appId != null) {
            values.put("appId", this.appId);
        }
        if (this.msgId != null) {
            values.put("msgId", this.msgId);
        }
        if (this.data != null) {
            values.put("data", this.data);
        }
        final String userId = this.getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }

    }

    public final void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setData(final String data) {
        this.data = data;
    }

}
