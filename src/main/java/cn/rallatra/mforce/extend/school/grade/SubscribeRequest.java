/*
 * Carries the user, app and token for a subscribe request, exposing them through QueryParams with
 * the app id as the query key and the token as the timestamp. flagged has no setter, so
 * isLegacyQuery always returns false.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.mforce.extend.school.api.QueryParams;

final class SubscribeRequest implements QueryParams {
    private boolean flagged;
    private String userId;
    private String appId;
    private String token;

    SubscribeRequest() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getQueryKey() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getTimestamp() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean isLegacyQuery() {
        return flagged;
    }
}
