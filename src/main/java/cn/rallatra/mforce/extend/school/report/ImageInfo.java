/*
 * FileInfo subtype that adds width and height. Both are boxed Integers, so they stay null when
 * absent.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class ImageInfo extends FileInfo {
    private static final String TAG = "Image";
    private Integer width;
    private Integer height;

    public static ImageInfo parseImage(String json) {
        ImageInfo info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, ImageInfo.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    @Override
    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, ImageInfo.class);
    }
}
