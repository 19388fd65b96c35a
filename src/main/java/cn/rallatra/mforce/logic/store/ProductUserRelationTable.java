package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * A relation (ProductUserRelation row) between a product and a user.
 */
public final class ProductUserRelationTable extends BaseDao {

    private static final String[] RELATION_ID_COLUMNS = {"relationId"};

    private String relationId;
    private String productId;
    private String relatedUserId;
    private String status;
    /** 0 leaves the time unset. */
    private long createTime;

    /**
     * Which of relationIds the user has stored; null when none.
     */
    public static ArrayList<String> queryIds(Context context, String[] relationIds, String userId) {
        return queryIds(context, ProductUserRelationUris.uri, RELATION_ID_COLUMNS, "relationId", relationIds,
                "userId", userId);
    }

    @Override
    public void toValues(ContentValues values) {
        if (relationId != null) {
            values.put("relationId", relationId);
        }
        if (productId != null) {
            values.put("productId", productId);
        }
        if (relatedUserId != null) {
            values.put("relatedUserId", relatedUserId);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (createTime != 0) {
            values.put("createTime", createTime);
        }
        if (getUserId() != null) {
            values.put("userId", getUserId());
        }
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRelatedUserId(String relatedUserId) {
        this.relatedUserId = relatedUserId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
