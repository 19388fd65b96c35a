package cn.rallatra.mforce.logic;

/**
 * Params of a link preview request: the page and the user asking.
 */
public final class UrlRequest {

    private String url;
    private String userId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
