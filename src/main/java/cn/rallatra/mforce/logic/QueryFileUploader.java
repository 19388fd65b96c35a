package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.logic.transport.TransferRequest;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.Logger;

import java.io.File;

/**
 * The app's exchanges with the server about itself: the update check (request type 512, GET
 * /rest/version/check.json with the installed build, answered with the newer versions) and the
 * upload of an exported query file.
 */
public final class QueryFileUploader extends ContextHolder {
    private static final String TAG = "QueryFileUploader";
    /** The request type of the update check. */
    public static final int TYPE_CHECK = 512;

    /** GETs the versions newer than the installed build. */
    private static final class CheckRequest extends HttpRequestTemplate {
        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.formatUrl("/rest/version/check.json?buildCount=%1$s", header.getParams());
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(CheckVersionUpdateResp.class);
        }
    }

    public QueryFileUploader(Context context) {
        super(context);
    }

    /**
     * Asks for newer versions of the app; the callback gets the CheckVersionUpdateResp. Returns
     * whether the request went out.
     */
    public final boolean check(ActionClickListener callback) {
        int build;
        try {
            build = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            build = 0;
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_CHECK);
        header.setParams(Integer.valueOf(build));
        header.setCallback(callback);
        return new CheckRequest().submit(header) >= 0;
    }

    /**
     * Uploads the exported file on the calling thread; the outcome is logged.
     */
    public final void upload(File file) {
        TransferRequest transfer = new TransferRequest();
        transfer.setLocalPath(file.getPath());
        ResponseHeader header = new ResponseHeader();
        header.setType(HttpTransport.TYPE_UPLOAD);
        header.setParams(transfer);
        Response response = new HttpTransport().execute(header);
        Logger.info(TAG, "export " + file.getName() + " uploaded: " + (response != null ? response.getStatus() : -1));
    }
}
