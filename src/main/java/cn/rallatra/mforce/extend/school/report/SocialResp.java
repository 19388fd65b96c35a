/*
 * Response extending BaseResp that carries one HomePageInfo. parse builds it from JSON and
 * toJsonString writes it back.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class SocialResp extends BaseResp {
    private static final String TAG = "SocialResp";
    /**
     * The field is public and also returned by getHomePage, so callers can read or replace it
     * directly.
     */
    public HomePageInfo homePage;

    /**
     * Returns null after logging when Gson throws.
     */
    public static SocialResp parse(String json) {
        SocialResp info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, SocialResp.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    public final HomePageInfo getHomePage() {
        return homePage;
    }

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, SocialResp.class);
    }
}
