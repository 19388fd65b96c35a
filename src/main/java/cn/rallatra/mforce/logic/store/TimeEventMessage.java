package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A time of an app message (MsgTime row): its type ("start", "end" or an app's own), the time as
 * text, and a title to show for it.
 */
public final class TimeEventMessage {

    /** The MsgTime table. */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "mt");

    private static final String[] COLUMNS = {"msgId", "time", "title"};
    private static final String ACTIVE = " AND (status NOT IN ('0','d') OR status IS NULL)";

    private String msgId;
    private String time;
    private String title;

    /**
     * The latest end time among the app's messages, or null.
     */
    public static TimeEventMessage findLatestEnd(Context context, String appId, String userId) {
        return readFirst(BaseDao.query(context, CONTENT_URI, COLUMNS,
                "appId=? AND type='end' AND userId=?" + ACTIVE, new String[]{appId, userId}, "timestamp DESC"));
    }

    /**
     * The latest time of a message, whatever its type, or null.
     */
    public static TimeEventMessage findLatest(Context context, String appId, String msgId, String userId) {
        return readFirst(BaseDao.query(context, CONTENT_URI, COLUMNS,
                "appId=? AND msgId=? AND userId=?" + ACTIVE, new String[]{appId, msgId, userId}, "timestamp DESC"));
    }

    /**
     * The latest time of a message in the given type, or null.
     */
    public static TimeEventMessage findLatestByType(Context context, String appId, String msgId, String userId,
                                                    String type) {
        return readFirst(BaseDao.query(context, CONTENT_URI, COLUMNS,
                "appId=? AND msgId=? AND type=? AND userId=?" + ACTIVE, new String[]{appId, msgId, type, userId},
                "timestamp DESC"));
    }

    private static TimeEventMessage readFirst(Cursor cursor) {
        TimeEventMessage event = null;
        if (BaseDao.moveToFirst(cursor)) {
            event = new TimeEventMessage();
            event.msgId = cursor.getString(0);
            event.time = cursor.getString(1);
            event.title = cursor.getString(2);
        }
        BaseDao.closeCursor(cursor);
        return event;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
