/*
 * Holds an action as title, type and param strings, built from JSON by parse and written back by
 * toJsonString through the shared Gson instance from JsonUtils.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class ActionInfo {
    private static final String TAG = "Action";
    private String title;
    private String type;
    private String param;

    /**
     * If Gson throws on the input, this logs under TAG and returns null, so callers must
     * null-check the result.
     */
    public static ActionInfo parse(String json) {
        ActionInfo info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, ActionInfo.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    public final String getType() {
        return type;
    }

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, ActionInfo.class);
    }

    public final String getParam() {
        return param;
    }

    public final String getTitle() {
        return title;
    }
}
