package cn.rallatra.android.framework.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Everything needed to send one request and read its answer: method, URL, extra headers, body,
 * flags, the local file of a transfer and the context that reads the answer.
 */
public class HttpRequestSpec {

    /** Flag: a transfer appends to its local file when the server answers a Range request. */
    public static final int FLAG_RESUME = 1;

    private final String method;
    private final String url;
    private final Header[] headers;
    private final HttpEntity entity;
    private final int flags;
    private final ResponseContext context;
    private String localPath;

    public HttpRequestSpec(String method, String url, Header[] headers, HttpEntity entity, int flags,
            ResponseContext context) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.entity = entity;
        this.flags = flags;
        this.context = context;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public int getFlags() {
        return flags;
    }

    public ResponseContext getContext() {
        return context;
    }

    /**
     * @return the file a download is written to, or null for an API call
     */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
