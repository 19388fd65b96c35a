package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * A relation (ProductRelation row) between a product and the entity it belongs to, such as a
 * class.
 */
public final class ProductRelationTable extends BaseDao {

    private static final String[] RELATION_ID_COLUMNS = {"relationId"};

    private String relationId;
    private String productId;
    private String relatedId;
    private String status;

    /**
     * Which of relationIds the user has stored; null when none.
     */
    public static ArrayList<String> queryIds(Context context, String[] relationIds, String userId) {
        return queryIds(context, ProductRelationUris.uri, RELATION_ID_COLUMNS, "relationId", relationIds, "userId",
                userId);
    }

    /**
     * The product is kept in infoId, the column the product joins read.
     */
    @Override
    public void toValues(ContentValues values) {
        if (relationId != null) {
            values.put("relationId", relationId);
        }
        if (productId != null) {
            values.put("infoId", productId);
        }
        if (relatedId != null) {
            values.put("relatedId", relatedId);
        }
        if (status != null) {
            values.put("status", status);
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

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
