/*
 * Read-only model of one app entry as delivered in JSON, including price, sort order, icon,
 * images, an AppComment, an order count and an ActionInfo. Gson fills the fields by reflection,
 * since the class has no setters or constructor.
 */
package cn.rallatra.mforce.extend.school.report;

import java.util.List;

public class AppInfo {
    private static final String TAG = "AppMenuInfo";
    private String id;
    private String appId;
    private String name;
    /**
     * This is a boxed Integer, so a price missing from the JSON stays null rather than 0;
     * orderCount behaves the same way.
     */
    private Integer price;
    private String createTime;
    private String lastModifyTime;
    private String type;
    private String typeId;
    /**
     * This is a primitive int, so a missing sort value reads as 0.
     */
    private int sort;
    private String icon;
    private String status;
    private List<ImageInfo> images;
    private String callback;
    private AppComment comment;
    private Integer orderCount;
    private ActionInfo action;
    /**
     * Stored as a String; getHide returns it without conversion.
     */
    private String hide;

    public final String getId() {
        return id;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getName() {
        return name;
    }

    public final Integer getPrice() {
        return price;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    public final String getType() {
        return type;
    }

    public final int getSort() {
        return sort;
    }

    public final String getIcon() {
        return icon;
    }

    public final List<ImageInfo> getImages() {
        return images;
    }

    public final String getTypeId() {
        return typeId;
    }

    public final Integer getOrderCount() {
        return orderCount;
    }

    public final String getCallback() {
        return callback;
    }

    public final AppComment getComment() {
        return comment;
    }

    public final ActionInfo getAction() {
        return action;
    }

    public final String getStatus() {
        return status;
    }

    public final String getHide() {
        return hide;
    }
}
