/*
 * Request body that setters fill with a user id, an app id and a subscribe value, then
 * toJsonString turns into JSON. It has no getters and no parse method.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;

public class SubscribeInfo {
    private final static String TAG = "SubscribeInfo";
    private String userId;
    private String appId;
    private String subscribe;

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, SubscribeInfo.class);
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }
}
