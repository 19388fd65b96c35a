/*
 * Base file description with id, name, uri and size. AudioInfo and ImageInfo extend it and
 * override toJsonString to serialize under their own type.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class FileInfo {
    private static final String TAG = "File";
    private String id;
    private String name;
    private String uri;
    /**
     * This is a primitive long, so a size missing from the JSON reads as 0.
     */
    private long size;

    public final String getId() {
        return id;
    }

    public final long getSize() {
        return size;
    }

    public final String getName() {
        return name;
    }

    public final String getUri() {
        return uri;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    /**
     * Non-final, and AudioInfo and ImageInfo override it. Here the declared type given to Gson is
     * FileInfo.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this, FileInfo.class);
    }

    public static FileInfo parse(String json) {
        FileInfo info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, FileInfo.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }
}
