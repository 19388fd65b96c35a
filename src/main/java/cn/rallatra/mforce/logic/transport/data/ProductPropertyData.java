package cn.rallatra.mforce.logic.transport.data;

/**
 * One property value of a product album, valid between its start and end time.
 */
public class ProductPropertyData extends BaseEntity {

    private String endTime;
    private String name;
    private String productId;
    private String propertyId;
    private String startTime;
    private String status;
    private String type;
    private String value;

    public final String getEndTime() {
        return endTime;
    }

    public final String getName() {
        return name;
    }

    public final String getProductId() {
        return productId;
    }

    public final String getPropertyId() {
        return propertyId;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final String getStatus() {
        return status;
    }

    public final String getType() {
        return type;
    }

    public final String getValue() {
        return value;
    }
}
