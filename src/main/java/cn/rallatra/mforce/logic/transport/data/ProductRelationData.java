package cn.rallatra.mforce.logic.transport.data;

/**
 * Relation of a product album to another item.
 */
public class ProductRelationData extends BaseEntity {

    private String productId;
    private String relatedId;
    private String relationId;
    private String status;

    public final String getProductId() {
        return productId;
    }

    public final String getRelatedId() {
        return relatedId;
    }

    public final String getRelationId() {
        return relationId;
    }

    public final String getStatus() {
        return status;
    }
}
