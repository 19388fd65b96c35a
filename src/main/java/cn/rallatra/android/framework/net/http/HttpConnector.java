package cn.rallatra.android.framework.net.http;

import cn.rallatra.core.request.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends requests with HttpURLConnection. It holds no state, so one instance serves every thread.
 */
public class HttpConnector {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;

    private static final HttpConnector INSTANCE = new HttpConnector();

    public static HttpConnector obtain() {
        return INSTANCE;
    }

    /**
     * Opens the connection, sends the headers and the body, and waits for the status line.
     *
     * @throws IOException when the server cannot be reached or the connection breaks
     */
    public HttpURLConnection open(HttpRequestSpec spec) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(spec.getUrl()).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestMethod(spec.getMethod());
        Header[] headers = spec.getHeaders();
        if (headers != null) {
            for (Header header : headers) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
        }
        HttpEntity entity = spec.getEntity();
        if (entity != null) {
            conn.setDoOutput(true);
            if (entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            long length = entity.getContentLength();
            if (length >= 0) {
                conn.setFixedLengthStreamingMode((int) length);
            }
            OutputStream out = conn.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
        }
        conn.getResponseCode();
        return conn;
    }

    /**
     * Sends the request and reads the whole answer into memory.
     *
     * @param callback told of the progress and asked whether to stop; may be null
     */
    public ResponseData execute(HttpRequestSpec spec, HttpCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = open(spec);
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    if (!copy(in, body, conn.getContentLength(), 0, callback)) {
                        return new ResponseData(Response.STATUS_CANCELLED, code, null, null, null);
                    }
                } finally {
                    in.close();
                }
            }
            return new ResponseData(ok ? Response.STATUS_SUCCESS : Response.STATUS_SERVER_ERROR, code,
                    conn.getContentType(), body.toByteArray(), null);
        } catch (IOException e) {
            return new ResponseData(Response.STATUS_NETWORK_ERROR, 0, null, null, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Copies a body in chunks, reporting the progress.
     *
     * @param total  bytes the body holds, or -1
     * @param offset bytes already there before this body (a resumed download)
     * @return false when the callback asked to stop
     */
    public static boolean copy(InputStream in, OutputStream out, long total, long offset,
            HttpCallback callback) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = offset;
        long expected = total >= 0 ? total + offset : -1;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (callback != null && callback.isCancelled()) {
                return false;
            }
            out.write(buffer, 0, n);
            done += n;
            if (callback != null) {
                callback.onProgress(done, expected);
            }
        }
        return true;
    }
}
