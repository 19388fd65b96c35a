/*
 * Extends MsgInfo with application details such as order time, price, name, id, a CommentInfo,
 * icon, images and publish time, parsed from and written to JSON with Gson.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.util.List;

public class ApplicationInfo extends MsgInfo {
    private static final String TAG = "Application";
    private String orderTime;               // 下单时间
    private int price;                      // 价格
    private String name;       // 应用名称
    private String id;                  // 应用id
    private CommentInfo comment;            // 应用提留信息
    private String icon;                    // 应用图标
    private List<ImageInfo> images;         // 图片信息
    private String publishTime;             // 发布时间

    /**
     * Logs under TAG and returns null on any parse exception.
     */
    public static ApplicationInfo parseApplication(String json) {
        ApplicationInfo info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, ApplicationInfo.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    public final String getId() {
        return id;
    }

    /**
     * Returns the name field. MsgInfo.getName is final and returns msgId, so the app name is read
     * here instead.
     */
    public final String getAppName() {
        return name;
    }

    public final CommentInfo getComment() {
        return comment;
    }

    public final List<ImageInfo> getImages() {
        return images;
    }

    @Override
    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, ApplicationInfo.class);
    }
}
