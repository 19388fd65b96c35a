/*
 * Describes who published or commented on a message, with id, name, type and avatar. MsgInfo holds
 * two of these, as publisher and commentUser.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class Publisher {
    private final static String TAG = "Publisher";
    private String id;
    private String name;
    private String type;
    private String avatar;

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getName() {
        return name;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Logs under TAG and returns null if Gson throws, so callers must null-check the result.
     */
    public static Publisher parse(String json) {
        Publisher info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, Publisher.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    public final String getId() {
        return id;
    }

    /**
     * Writes id, name, type and avatar as JSON, and parse can read that text back into a
     * Publisher.
     */
    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, Publisher.class);
    }
}
