package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.TransferRequest;

/**
 * One upload of UploadManager (an UploadRequest): the transfer of the local file, and what it is for (the message and
 * attachment, the user). It is the request data of the upload's response (header type 256), so
 * that the listener knows which file went up.
 */
public final class UploadResult extends UploadRequest {
    private final String appId;
    private final String msgId;
    private final String userId;
    private final String localUri;
    private final long attachId;
    private final long dbId;

    /**
     * localUri is a path or a file:// uri.
     */
    public UploadResult(String appId, String msgId, String userId, String localUri, long attachId, long dbId) {
        this.appId = appId;
        this.msgId = msgId;
        this.userId = userId;
        this.localUri = localUri;
        this.attachId = attachId;
        this.dbId = dbId;
        setLocalPath(localUri != null && localUri.startsWith("file://") ? localUri.substring("file://".length()) : localUri);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The message id; "direct_" and the ref id for a file of a message sent directly.
     */
    public String getMsgId() {
        return msgId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The local file as the caller gave it.
     */
    public String getLocalUri() {
        return localUri;
    }

    public long getAttachId() {
        return attachId;
    }

    public long getDbId() {
        return dbId;
    }
}
