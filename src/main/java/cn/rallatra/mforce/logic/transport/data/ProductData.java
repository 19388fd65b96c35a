package cn.rallatra.mforce.logic.transport.data;

/**
 * A product album as the product requests answer it.
 */
public class ProductData extends BaseEntity {

    private String createTime;
    private String description;
    private String iconUrl;
    private String id;
    private String name;
    private String score;
    private String status;
    private String updateTime;
    private String url;
    private String useCount;

    public final String getCreateTime() {
        return createTime;
    }

    public final String getDescription() {
        return description;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getScore() {
        return score;
    }

    public final String getStatus() {
        return status;
    }

    public final String getUpdateTime() {
        return updateTime;
    }

    public final String getUrl() {
        return url;
    }

    public final String getUseCount() {
        return useCount;
    }
}
