package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * A product (ProductInfo row) of a user, such as a class member entry.
 */
public final class ProductInfoTable extends BaseDao {

    private static final String[] INFO_ID_COLUMNS = {"infoId"};
    private static final String[] COLUMNS = {"ProductInfo.infoId", "ProductInfo.name",
            "ProductInfo.description", "ProductInfo.createTime"};

    private String infoId;
    private String name;
    private String description;
    private String iconUrl;
    private String url;
    private String status;
    /** -1 leaves the count unset. */
    private long useCount = -1;
    /** -1 leaves the score unset. */
    private float score = -1;
    /** 0 leaves a time unset. */
    private long createTime;
    private long updateTime;

    /**
     * Which of infoIds the user has stored; null when none.
     */
    public static ArrayList<String> queryIds(Context context, String[] infoIds, String userId) {
        return queryIds(context, ProductInfoUris.uri, INFO_ID_COLUMNS, "infoId", infoIds, "userId", userId);
    }

    /**
     * The products related to categoryId through relations in the given status, oldest first;
     * null when none.
     */
    public static ArrayList<ProductInfoTable> listByCategoryId(Context context, String userId, String categoryId,
                                                               String status) {
        Cursor cursor = query(context, ProductInfoUris.relationUri, COLUMNS,
                "ProductRelation.relatedId=? AND ProductRelation.status=? AND ProductInfo.userId=?"
                        + " AND (ProductInfo.status NOT IN ('0','d') OR ProductInfo.status IS NULL)",
                new String[]{categoryId, status, userId}, "ProductInfo.createTime ASC");
        ArrayList<ProductInfoTable> list = null;
        if (getCount(cursor) > 0) {
            list = new ArrayList<ProductInfoTable>();
            while (cursor.moveToNext()) {
                ProductInfoTable item = new ProductInfoTable();
                item.infoId = cursor.getString(0);
                item.name = cursor.getString(1);
                item.description = cursor.getString(2);
                item.createTime = cursor.getLong(3);
                item.setUserId(userId);
                list.add(item);
            }
        }
        closeCursor(cursor);
        return list;
    }

    @Override
    public void toValues(ContentValues values) {
        if (infoId != null) {
            values.put("infoId", infoId);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (description != null) {
            values.put("description", description);
        }
        if (iconUrl != null) {
            values.put("iconUrl", iconUrl);
        }
        if (url != null) {
            values.put("url", url);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (useCount != -1) {
            values.put("useCount", useCount);
        }
        if (score != -1) {
            values.put("score", score);
        }
        if (createTime != 0) {
            values.put("createTime", createTime);
        }
        if (updateTime != 0) {
            values.put("updateTime", updateTime);
        }
        if (getUserId() != null) {
            values.put("userId", getUserId());
        }
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final String getInfoId() {
        return infoId;
    }
}
