package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.ProgressListener;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.utils.Logger;

/**
 * Uploads files to the server (HttpTransport, type 256) on worker threads: the attachments of
 * stored messages, the files of messages sent directly, and single files such as an avatar. The
 * listener gets the response, whose request data is the {@link UploadResult}.
 */
public final class UploadManager extends ContextHolder {
    private static final String TAG = "UploadManager";
    private static UploadManager instance;
    private final HttpTransport transport = new HttpTransport();

    private UploadManager(Context context) {
        super(context);
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null || instance.getContext() != context.getApplicationContext()) {
            instance = new UploadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Uploads a stored attachment of message record.getMsgId(); its progress goes to sendListener
     * (the attachment's row id as refId).
     *
     * @return whether the upload was queued (false without a local file)
     */
    public boolean uploadAttachment(AttachmentRecord record, long dbId, String userId, ActionClickListener listener,
            final SendListener sendListener) {
        final UploadResult upload = new UploadResult(record.getAppId(), record.getMsgId(), userId, record.getLocalUri(),
                record.getId(), dbId);
        if (sendListener != null) {
            upload.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(String taskId, long current, long total) {
                    sendListener.onProgress(upload.getAppId(), upload.getMsgId(), upload.getAttachId(), current, total);
                }
            });
        }
        return submit(upload, listener);
    }

    /**
     * Uploads a local file (a path or file:// uri) of a message sent directly; msgId names the
     * upload in the response ("direct_" and the ref id).
     */
    public boolean uploadFile(String uri, String appId, String msgId, String userId, ActionClickListener listener) {
        return submit(new UploadResult(appId, msgId, userId, uri, 0L, 0L), listener);
    }

    /**
     * Uploads one file for the caller (uploadKey names it in the response's msgId).
     */
    public boolean upload(String path, String uploadKey, ActionClickListener listener) {
        return submit(new UploadResult(null, uploadKey, UserInfo.getInstance().getUserId(), path, 0L, 0L), listener);
    }

    private boolean submit(UploadResult upload, ActionClickListener listener) {
        if (upload.getLocalPath() == null) {
            Logger.warn(TAG, "no local file for " + upload.getMsgId());
            return false;
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(HttpTransport.TYPE_UPLOAD);
        header.setParams(upload);
        header.setCallback(listener);
        return transport.submit(header) >= 0;
    }
}
