package cn.rallatra.android.framework.net.http;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What came back from one HTTP exchange: the transport code of
 * {@link cn.rallatra.core.request.Response}, the HTTP status and the body.
 */
public class ResponseData {

    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)",
            Pattern.CASE_INSENSITIVE);

    private final int status;
    private final int httpCode;
    private final String contentType;
    private final byte[] body;
    private final Exception error;

    public ResponseData(int status, int httpCode, String contentType, byte[] body, Exception error) {
        this.status = status;
        this.httpCode = httpCode;
        this.contentType = contentType;
        this.body = body;
        this.error = error;
    }

    /**
     * @return the transport code, e.g. {@link cn.rallatra.core.request.Response#STATUS_SUCCESS}
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the HTTP status, or 0 when no answer came
     */
    public int getHttpCode() {
        return httpCode;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * @return why the exchange failed, or null
     */
    public Exception getError() {
        return error;
    }

    /**
     * @return the body decoded with the charset the content type names, UTF-8 by default
     */
    public String getText() throws UnsupportedEncodingException {
        if (body == null) {
            return null;
        }
        String charset = "UTF-8";
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                charset = m.group(1).replace("\"", "");
            }
        }
        return new String(body, charset);
    }
}
