package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

/**
 * A property (ProductProperty row) of a product, valid between a start and an end time.
 */
public final class ProductPropertyTable extends BaseDao {

    private static final String[] PROPERTY_ID_COLUMNS = {"propertyId"};

    private String propertyId;
    private String productId;
    private String name;
    private String value;
    private String type;
    private String status;
    /** -1 leaves a time unset; 0 is written. */
    private long startTime = -1;
    private long endTime = -1;

    /**
     * Which of propertyIds the user has stored; null when none.
     */
    public static ArrayList<String> queryIds(Context context, String[] propertyIds, String userId) {
        return queryIds(context, ProductPropertyUris.uri, PROPERTY_ID_COLUMNS, "propertyId", propertyIds,
                "userId", userId);
    }

    @Override
    public void toValues(ContentValues values) {
        if (propertyId != null) {
            values.put("propertyId", propertyId);
        }
        if (productId != null) {
            values.put("productId", productId);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (value != null) {
            values.put("value", value);
        }
        if (type != null) {
            values.put("type", type);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (startTime != -1) {
            values.put("startTime", startTime);
        }
        if (endTime != -1) {
            values.put("endTime", endTime);
        }
        if (getUserId() != null) {
            values.put("userId", getUserId());
        }
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
