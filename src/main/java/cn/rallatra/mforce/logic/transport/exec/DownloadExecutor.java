package cn.rallatra.mforce.logic.transport.exec;

import cn.rallatra.android.framework.net.http.HttpCallback;
import cn.rallatra.android.framework.net.http.HttpConnector;
import cn.rallatra.android.framework.net.http.HttpRequestSpec;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the spec's URL into its local path. The response's data is the written file.
 */
public final class DownloadExecutor {

    private static final String TAG = "DownloadExecutor";

    private DownloadExecutor() {
    }

    /**
     * @param resume append to the local file when the server answers a Range request with 206;
     *               otherwise the file is written anew
     */
    public static Response execute(HttpConnector connector, HttpRequestSpec spec,
            HttpCallback callback, boolean resume) {
        HttpURLConnection conn = null;
        try {
            conn = connector.open(spec);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Logger.warn(TAG, spec + " answered HTTP " + code);
                return new Response(null, Response.STATUS_SERVER_ERROR, null);
            }
            File file = new File(spec.getLocalPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            boolean append = resume && code == HttpURLConnection.HTTP_PARTIAL && file.exists();
            long offset = append ? file.length() : 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            boolean complete;
            try {
                complete = HttpConnector.copy(in, out, conn.getContentLength(), offset, callback);
            } finally {
                out.close();
                in.close();
            }
            if (!complete) {
                return new Response(null, Response.STATUS_CANCELLED, null);
            }
            return new Response(null, Response.STATUS_SUCCESS, file);
        } catch (IOException e) {
            Logger.warn(TAG, spec + " failed", e);
            return new Response(null, Response.STATUS_NETWORK_ERROR, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
