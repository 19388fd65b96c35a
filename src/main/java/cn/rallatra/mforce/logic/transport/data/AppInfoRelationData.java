package cn.rallatra.mforce.logic.transport.data;

/**
 * Relation of a product album to an app, as the product requests answer it.
 */
public class AppInfoRelationData extends BaseEntity {

    private String appId;
    private String createTime;
    private String productId;
    private String relationId;
    private String status;

    public final String getAppId() {
        return appId;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getRelationId() {
        return relationId;
    }

    public final String getStatus() {
        return status;
    }
}
