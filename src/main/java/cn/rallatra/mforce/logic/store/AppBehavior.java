package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A behavior definition (AppBehavior row): the stored data from which a widget screen is built.
 */
public final class AppBehavior {

    /** The AppBehavior table. */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "ab");

    private static final String[] DATA_COLUMNS = {"data"};
    private static final String SELECTION = "behaviorId=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)";

    private String data;

    /**
     * Whether the user has the behavior.
     */
    public static boolean exists(Context context, String behaviorId, String userId) {
        return BaseDao.exists(BaseDao.query(context, CONTENT_URI, BaseDao.ID_PROJECTION, SELECTION,
                new String[]{behaviorId, userId}));
    }

    /**
     * The behavior, or null.
     */
    public static AppBehavior findById(Context context, String behaviorId, String userId) {
        Cursor cursor = BaseDao.query(context, CONTENT_URI, DATA_COLUMNS, SELECTION, new String[]{behaviorId, userId});
        AppBehavior behavior = null;
        if (BaseDao.moveToFirst(cursor)) {
            behavior = new AppBehavior();
            behavior.data = cursor.getString(0);
        }
        BaseDao.closeCursor(cursor);
        return behavior;
    }

    /**
     * The data of the behavior, or null.
     */
    public static String findDataById(Context context, String behaviorId, String userId) {
        return BaseDao.getFirstString(BaseDao.query(context, CONTENT_URI, DATA_COLUMNS, SELECTION,
                new String[]{behaviorId, userId}));
    }

    public String getData() {
        return data;
    }
}
