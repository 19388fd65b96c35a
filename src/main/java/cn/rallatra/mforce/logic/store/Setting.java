package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Settings are kept per user and looked up by userId together with key.
 */
public final class Setting
        extends BaseDao
{
    private static final Uri uri = SettingContract.CONTENT_URI;
    private static final String[] projection = new String[] { "key", "value" };

    private String createTime;
    private String key;
    private String value;

    /**
     * Returns null when absent. Only key and value are filled in; createTime and userId stay unset
     * on the result.
     */
    public static Setting findByUserAndKey(Context context, String userId, String key)
    {
        Cursor cursor = query(context, uri, projection, new StringBuilder().append("userId=? AND ").append("key=?").toString(), new String[] { userId, key });
        Setting setting = null;
        if (moveToFirst(cursor)) {
            setting = new Setting();
            setting.key = cursor.getString(0);
            setting.value = cursor.getString(1);
        }
        closeCursor(cursor);
        return setting;
    }

    /**
     * The stored value of key for the user, or null.
     */
    public static String getValue(Context context, String userId, String key) {
        Setting setting = findByUserAndKey(context, userId, key);
        return setting != null ? setting.value : null;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * Only non-null fields are put, so an update leaves the other columns as stored.
     */
    @Override
    public final void toValues(ContentValues values) {
        String pending = null;
        if (this.key != null) {
            values.put("key", this.key);
        }
        if (this.value != null) {
            values.put("value", this.value);
        }
        if (this.createTime != null) {
            values.put("createTime", this.createTime);
        }
        if ((pending = getUserId()) != null)
            values.put("userId", pending);
    }
}
