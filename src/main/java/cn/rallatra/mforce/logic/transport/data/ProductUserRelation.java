package cn.rallatra.mforce.logic.transport.data;

/**
 * Relation of a product album to a user.
 */
public class ProductUserRelation extends BaseEntity {

    private String createTime;
    private String productId;
    private String relatedUserId;
    private String relationId;
    private String status;

    public final String getCreateTime() {
        return createTime;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getRelatedUserId() {
        return relatedUserId;
    }

    public final String getRelationId() {
        return relationId;
    }

    public final String getStatus() {
        return status;
    }
}
