package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.logic.transport.TransferRequest;
import cn.rallatra.mforce.utils.Logger;

import java.io.File;

/**
 * Downloads a new version of the app (the package that the update check named) into the app's
 * storage, one at a time; the settings screen asks whether one runs.
 */
public final class UpdateChecker extends ContextHolder {
    private static UpdateChecker instance;

    private volatile boolean downloading;

    private UpdateChecker(Context context) {
        super(context);
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context.getApplicationContext());
        }
        return instance;
    }

    public final boolean isDownloading() {
        return downloading;
    }

    /**
     * Downloads url into target on a worker thread; the callback (may be null) gets the response.
     * Returns false while another download runs or when this one could not start.
     */
    public final synchronized boolean download(String url, File target, final ActionClickListener callback) {
        if (downloading) {
            return false;
        }
        TransferRequest transfer = new TransferRequest();
        transfer.setRemoteUrl(url);
        transfer.setLocalPath(target.getPath());
        ResponseHeader header = new ResponseHeader();
        header.setType(HttpTransport.TYPE_DOWNLOAD);
        header.setParams(transfer);
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                downloading = false;
                Logger.info("UpdateChecker", "download ended: " + response.getStatus());
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
        downloading = new HttpTransport().submit(header) >= 0;
        return downloading;
    }
}
