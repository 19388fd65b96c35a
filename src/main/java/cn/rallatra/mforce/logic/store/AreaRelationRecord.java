/*
 * Maps one area-relation row to content-provider values and looks up stored relation ids for a
 * user. Callers fill a record through its setters, then toValues copies only the fields that were
 * set into a ContentValues, adding the user id from BaseDao. queryRelationIds reads through the
 * same static uri. Unset means null for the strings and 0 for createTime.
 */
package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class AreaRelationRecord extends BaseDao {
    private static final Uri uri = AreaRelationUris.uri;
    private static final String[] projection = new String[]{Columns.relationId};

    /**
     * Only relationId is projected, and rows are matched by the given relationIds and by userId,
     * so the list holds relationId strings rather than records.
     */
    public static ArrayList<String> queryRelationIds(Context context, String relationIds[], String userId) {
        return queryIds(context, uri, projection, Columns.relationId, relationIds, Columns.userId, userId);
    }

    private String areaId;
    private String appId, status;
    private long createTime;
    private String relationId;

    public final void setCreateTime(long n) {
        createTime = n;
    }

    @Override
    public final void toValues(ContentValues values) {
        if (areaId != null) values.put(Columns.areaId, areaId);
        if (appId != null) values.put(Columns.appId, appId);
        if (status != null) values.put(Columns.status, status);
        // A createTime of 0 counts as unset, so a real timestamp of 0 is never written.
        if (createTime != 0) values.put(Columns.createTime, Long.valueOf(createTime));
        if (relationId != null) values.put(Columns.relationId, relationId);

        String userId = getUserId();
        if (userId != null) values.put(Columns.userId, userId);
    }

    public final void setAreaId(String n) {
        areaId = n;
    }

    public final void setAppId(String n) {
        appId = n;
    }

    public final void setStatus(String n) {
        status = n;
    }

    public final void setRelationId(String n) {
        relationId = n;
    }

    public static final class Columns {
        public static final String areaId = "areaId";
        public static final String appId = "appId";
        public static final String status = "status";
        public static final String createTime = "createTime";
        public static final String relationId = "relationId";
        public static final String userId = "userId";
    }
}
