package cn.rallatra.mforce.ui.adapter;

/**
 * One post of a growth feed (FootListAdapter), filled from an AppMsg row joined with its data. An
 * item without msg id and user id heads the posts of one day. The extension holds a growth
 * record's JSON (height and weight), the data the post's position, the importance the flowers a
 * post got, and the message type the encourage category it awards.
 */
public class FootItem {

    private String msgId;
    private String summary;
    private String preview;
    private int localStatus;
    private long lastModifyTimestamp;
    private String behaviorId;
    private String fromUserId;
    private String contentType;
    private int unreadCount;
    private int childLocalStatus;
    private String childFromUserId;
    private String data;
    private long createTimestamp;
    private String groupRule;
    private String extension;
    private int childCount;
    private String extensionType;
    private int importance;
    private int rc;
    private int sc;
    private int praiseCount;
    private String msgType;

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    /** The text the post shows: its preview, as the feed formatted it. */
    public final String getContent() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    /** The local (send) status: -12 and -13 while sending, -14 when sending failed. */
    public final int getState() {
        return localStatus;
    }

    public final void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public final void setLastModifyTimestamp(long lastModifyTimestamp) {
        this.lastModifyTimestamp = lastModifyTimestamp;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    /** The user who posted. */
    public final String getUserId() {
        return fromUserId;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final void setChildLocalStatus(int childLocalStatus) {
        this.childLocalStatus = childLocalStatus;
    }

    public final void setChildFromUserId(String childFromUserId) {
        this.childFromUserId = childFromUserId;
    }

    /** The position's JSON (PositionData), kept in the message data. */
    public final String getPosition() {
        return data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final long getCreateTimestamp() {
        return createTimestamp;
    }

    /** When the post was created, in milliseconds. */
    public final long getTime() {
        return createTimestamp;
    }

    public final void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    /** The day of the post (creation time in days), which groups the feed. */
    public final String getGroupRule() {
        return groupRule;
    }

    public final void setGroupRule(String groupRule) {
        this.groupRule = groupRule;
    }

    /** A growth record's JSON (GrowthHeightData), kept in the extension. */
    public final String getGrowthData() {
        return extension;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    /** The number of replies. */
    public final int getCommentCount() {
        return childCount;
    }

    public final void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public final String getExtensionType() {
        return extensionType;
    }

    /** The post's tag ("0" to "8"), kept in the extension type. */
    public final String getTagType() {
        return extensionType;
    }

    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    /** The flowers the post got (its importance), as text. */
    public final String getFlowerCount() {
        return String.valueOf(importance);
    }

    public final void setImportance(int importance) {
        this.importance = importance;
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

    public final int getPraiseCount() {
        return praiseCount;
    }

    public final void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public final String getMsgType() {
        return msgType;
    }

    /** The encourage category a post awards: its message type. */
    public final String getEncourageId() {
        return msgType;
    }

    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
