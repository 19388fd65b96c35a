/*
 * Keeps per-user message type rows with a sort key. queryAll loads typeId and name for one user
 * ordered by sort, and returns null when none exist. queryTypeIds reports which of the given
 * typeIds are stored for the user. toValues writes only the set fields, takes the user id from
 * BaseDao and stores modifyTime under the mTime column.
 */
package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class MessageTypeRecord extends BaseDao {
    private static final Uri uri = MessageTypeUris.uri;
    private static final String[] projection = new String[]{
            Columns.typeId, Columns.name
    }, typeProjection = new String[]{
            Columns.typeId
    };

    public static ArrayList<MessageTypeRecord> queryAll(Context context, String userId) {
        Cursor c = query(context, uri, projection,
                Columns.userId + "=?",
                new String[]{userId},
                Columns.sort + " ASC");
        ArrayList<MessageTypeRecord> list = null;
        // Loaded records carry only typeId and name. desc, sort and modifyTime stay unset, so
        // toValues on such a record writes neither sort nor mTime.
        if (getCount(c) > 0) {
            list = new ArrayList<MessageTypeRecord>();
            final int iTypeId = 0, iName = iTypeId + 1;
            while (c.moveToNext()) {
                MessageTypeRecord record = new MessageTypeRecord();
                list.add(record);
                record.typeId = c.getString(iTypeId);
                record.name = c.getString(iName);
            }
        }
        closeCursor(c);
        return list;
    }

    public static ArrayList<String> queryTypeIds(Context context, String typeIds[], String userId) {
        // Projects only typeId, so the list holds typeId strings of rows matching both the given
        // ids and userId.
        return queryIds(context, uri, typeProjection, Columns.typeId, typeIds, Columns.userId, userId);
    }

    private String typeId, name, desc, modifyTime;
    /**
     * Integer.MIN_VALUE marks sort as unset, so that value itself can never be stored through
     * toValues.
     */
    private int sort = Integer.MIN_VALUE;

    public final String getTypeId() {
        return typeId;
    }

    public final void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public final void toValues(ContentValues values) {
        if (typeId != null) values.put(Columns.typeId, typeId);
        if (name != null) values.put(Columns.name, name);
        if (desc != null) values.put(Columns.desc, desc);
        if (sort != Integer.MIN_VALUE) values.put(Columns.sort, Integer.valueOf(sort));

        String userId = getUserId();
        if (userId != null) values.put(Columns.userId, userId);

        // The field is named modifyTime, but its column is mTime.
        if (modifyTime != null) values.put(Columns.mTime, modifyTime);
    }

    public final void setTypeId(String n) {
        typeId = n;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String n) {
        name = n;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final void setDesc(String n) {
        desc = n;
    }

    public final void setModifyTime(String n) {
        modifyTime = n;
    }

    public static final class Columns {
        public static final String typeId = "typeId";
        public static final String name = "name";
        public static final String desc = "desc";
        public static final String sort = "sort";
        public static final String mTime = "mTime";
        public static final String userId = "userId";
    }
}
