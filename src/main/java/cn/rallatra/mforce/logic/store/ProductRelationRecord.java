/*
 * Links apps to products per user. queryProductIds gathers the productIds for the given appIds,
 * leaving out relations whose status is '0' or 'd'. queryRelationIds reports which given
 * relationIds are stored for the user. toValues writes only the set fields plus the user id, with
 * 0 meaning an unset createTime.
 */
package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class ProductRelationRecord extends BaseDao {
    private static final Uri uri = AppInfoProductRelationUris.uri;
    private static final String[] projection = new String[]{Columns.relationId},
            productProjection = new String[]{Columns.productId};

    public static ArrayList<String> queryProductIds(Context context, String userId, String appIds[]) {
        ArrayList<String> results = null;
        // Null or empty appIds returns null without a query.
        if (appIds != null && appIds.length > 0) {
            results = queryIds(context, uri, productProjection, Columns.appId, appIds,
                    "(" + Columns.status + " NOT IN ('0','d') OR " + Columns.status + " IS NULL) AND " + Columns.userId, userId);
        }
        return results;
    }

    public static ArrayList<String> queryRelationIds(Context context, String relationIds[], String userId) {
        // Unlike queryProductIds, this applies no status filter: every relation row of the user
        // counts.
        return queryIds(context, uri, projection, Columns.relationId, relationIds, Columns.userId, userId);
    }

    private String appId, status;
    private long createTime;
    private String relationId, productId;

    public final void setCreateTime(long n) {
        createTime = n;
    }

    @Override
    public final void toValues(ContentValues values) {
        if (appId != null) values.put(Columns.appId, appId);
        if (status != null) values.put(Columns.status, status);
        // A createTime of 0 is treated as unset and skipped.
        if (createTime != 0) values.put(Columns.createTime, Long.valueOf(createTime));
        if (relationId != null) values.put(Columns.relationId, relationId);
        if (productId != null) values.put(Columns.productId, productId);

        String userId = getUserId();
        if (userId != null) values.put(Columns.userId, userId);
    }

    public final void setProductId(String n) {
        productId = n;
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
        public static final String appId = "appId";
        public static final String status = "status";
        public static final String createTime = "createTime";
        public static final String relationId = "relationId";
        public static final String productId = "productId";
        public static final String userId = "userId";
    }
}
