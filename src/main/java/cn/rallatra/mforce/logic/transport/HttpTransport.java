package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.net.http.HttpCallback;
import cn.rallatra.android.framework.net.http.HttpConnector;
import cn.rallatra.android.framework.net.http.HttpRequestSpec;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.data.FileResp;
import cn.rallatra.mforce.logic.transport.exec.DownloadExecutor;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

/**
 * File transfers. The params of every request are a {@link TransferRequest}: type
 * {@link #TYPE_UPLOAD} POSTs its local file to the server and reads a {@link FileResp}; the
 * download types ({@link #TYPE_DOWNLOAD}, {@link #TYPE_COVER}) GET its remote URL into its local
 * path.
 */
public class HttpTransport extends HttpRequestTemplate {

    public static final int TYPE_UPLOAD = 256;
    public static final int TYPE_DOWNLOAD = 257;
    public static final int TYPE_COVER = 259;

    /** Path that stores an uploaded file; the name goes in the query. */
    public static final String UPLOAD_PATH = "/rest/file/upload.json?name=%1$s";

    @Override
    protected String getMethod(int type, ResponseHeader request) {
        return type == TYPE_UPLOAD ? "POST" : super.getMethod(type, request);
    }

    @Override
    protected String getUrl(int type, ResponseHeader request) {
        TransferRequest transfer = (TransferRequest) request.getParams();
        if (type == TYPE_UPLOAD) {
            return AvatarUrls.formatUrl(UPLOAD_PATH, new File(transfer.getLocalPath()).getName());
        }
        return transfer.getRemoteUrl();
    }

    @Override
    protected HttpEntity getEntity(int type, ResponseHeader request) {
        if (type != TYPE_UPLOAD) {
            return super.getEntity(type, request);
        }
        File file = new File(((TransferRequest) request.getParams()).getLocalPath());
        return new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM);
    }

    @Override
    protected ResponseContext getResponseContext(int type, ResponseHeader request) {
        return type == TYPE_UPLOAD ? new ClassResponseContext(FileResp.class)
                : super.getResponseContext(type, request);
    }

    @Override
    protected String getLocalPath(int type, ResponseHeader request) {
        return type == TYPE_UPLOAD ? null : ((TransferRequest) request.getParams()).getLocalPath();
    }

    /**
     * Downloads go to the local file; the transfer hears of the progress when no task runs it.
     */
    @Override
    protected Response sendRequest(int type, ResponseHeader request, HttpRequestSpec spec,
            HttpCallback callback) {
        HttpCallback follower = callback != null ? callback : (TransferRequest) request.getParams();
        if (spec.getLocalPath() == null) {
            return super.sendRequest(type, request, spec, follower);
        }
        boolean resume = (spec.getFlags() & HttpRequestSpec.FLAG_RESUME) != 0;
        return DownloadExecutor.execute(HttpConnector.obtain(), spec, follower, resume);
    }
}
