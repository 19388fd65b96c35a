package cn.rallatra.mforce.ui.adapter;

/**
 * One app message (an AppMsg row) as a message list shows it: who sent it and when, its text,
 * its event type, and its reply, like, read and share counts. The list widgets fill it from their
 * cursor's columns.
 */
public class MessageItem {

    private String msgId;
    private String appId;
    private String behaviorId;
    private String preview;
    private String summary;
    private int localStatus;
    private int childCount;
    private int praiseCount;
    private String fromUserId;
    private long createTimestamp;
    private String contentType;
    private String parentMsgId;
    private String extensionType;
    private String extension;
    private int rc;
    private int sc;

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /** The behavior that opens the message. */
    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    /** The text a row shows: the message's words (its preview). */
    public final String getContent() {
        return preview;
    }

    /** The title a row may show above the message (VcListAdapter): the summary. */
    public final String getTitle() {
        return summary;
    }

    /** The local (send) status: -12 and -13 while sending, -14 when sending failed. */
    public final int getSendStatus() {
        return localStatus;
    }

    public final void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    /** The number of replies. */
    public final int getCommentCount() {
        return childCount;
    }

    public final void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public final int getLikeCount() {
        return praiseCount;
    }

    public final void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public final String getFromUserId() {
        return fromUserId;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /** When the message was created, in milliseconds. */
    public final long getTimestamp() {
        return createTimestamp;
    }

    public final void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    /** The event type ("9" to "13" for the school events), kept in the extension type. */
    public final String getEventType() {
        return extensionType;
    }

    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    /** The read count (column rc). */
    public final int getReadCount() {
        return rc;
    }

    public final void setRc(int rc) {
        this.rc = rc;
    }

    /** The share count (column sc). */
    public final int getShareCount() {
        return sc;
    }

    public final void setSc(int sc) {
        this.sc = sc;
    }
}
