package cn.rallatra.mforce.logic;

/**
 * What an upload of UploadManager was for; it comes back as the request data of the upload's
 * response (header type 256): the message and attachment of the file, its local uri and the user.
 */
public final class UploadResult {
    private final String appId;
    private final String msgId;
    private final String userId;
    private final String localUri;
    private final long attachId;
    private final long dbId;

    public UploadResult(String appId, String msgId, String userId, String localUri, long attachId, long dbId) {
        this.appId = appId;
        this.msgId = msgId;
        this.userId = userId;
        this.localUri = localUri;
        this.attachId = attachId;
        this.dbId = dbId;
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
