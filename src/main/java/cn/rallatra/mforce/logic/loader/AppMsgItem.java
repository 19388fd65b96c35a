package cn.rallatra.mforce.logic.loader;

/**
 * One app message of a message list, as read from the AppMsg table (msgId, summary, preview,
 * localStatus, lastModifyTimestamp, behaviorId, fromUserId, contentType, unreadCount,
 * childLocalStatus, childFromUserId, status, time, data, createTimestamp, groupRule, extension,
 * childCount, extensionType) and the message's MsgTime. The getters under other names read the
 * same columns: the creator is the sender, the title and name the summary, the subtitle the preview, the
 * kind and item type the content type and child status, the group id and key the group rule, the copied users the extension,
 * the due and end time the message time.
 */
public class AppMsgItem {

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
    private String status;
    private String time;
    private String data;
    private long createTimestamp;
    private String groupRule;
    private String extension;
    private int childCount;
    private String extensionType;
    private String msgTime;
    private String dayIndex;
    private int count;

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getItemId() { return msgId; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getTitle() { return summary; }
    public String getName() { return summary; }

    public String getPreview() { return preview; }
    public void setPreview(String preview) { this.preview = preview; }
    public String getSubtitle() { return preview; }

    public int getLocalStatus() { return localStatus; }
    public void setLocalStatus(int localStatus) { this.localStatus = localStatus; }
    public int getLevel() { return localStatus; }

    public long getLastModifyTimestamp() { return lastModifyTimestamp; }
    public void setLastModifyTimestamp(long lastModifyTimestamp) { this.lastModifyTimestamp = lastModifyTimestamp; }

    public String getBehaviorId() { return behaviorId; }
    public void setBehaviorId(String behaviorId) { this.behaviorId = behaviorId; }

    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getCreatorId() { return fromUserId; }
    public String getUserId() { return fromUserId; }
    public String getUid() { return fromUserId; }

    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getKind() { return contentType; }

    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }

    public int getChildLocalStatus() { return childLocalStatus; }
    public void setChildLocalStatus(int childLocalStatus) { this.childLocalStatus = childLocalStatus; }
    public int getItemType() { return childLocalStatus; }

    public String getChildFromUserId() { return childFromUserId; }
    public void setChildFromUserId(String childFromUserId) { this.childFromUserId = childFromUserId; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getState() { return status; }
    public String getStatusText() { return status; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getTimeString() { return time; }
    public String getDateText() { return time; }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }

    public long getCreateTimestamp() { return createTimestamp; }
    public long getTimestamp() { return createTimestamp; }
    public void setCreateTimestamp(long createTimestamp) { this.createTimestamp = createTimestamp; }

    /** A stored text timestamp; text that isn't a number counts as 0. */
    public void setCreateTimestamp(String createTimestamp) {
        long value = 0L;
        if (createTimestamp != null) {
            try {
                value = Long.parseLong(createTimestamp.trim());
            } catch (NumberFormatException e) {
                value = 0L;
            }
        }
        this.createTimestamp = value;
    }

    public String getGroupRule() { return groupRule; }
    public void setGroupRule(String groupRule) { this.groupRule = groupRule; }
    public String getGroupId() { return groupRule; }
    public String getGroupKey() { return groupRule; }

    public String getExtension() { return extension; }
    public String getToUsers() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }

    public int getChildCount() { return childCount; }
    public void setChildCount(int childCount) { this.childCount = childCount; }
    public int getOrder() { return childCount; }
    public int getSortOrder() { return childCount; }

    public String getExtensionType() { return extensionType; }
    public void setExtensionType(String extensionType) { this.extensionType = extensionType; }
    public String getImportance() { return extensionType; }

    public String getMsgTime() { return msgTime; }
    public void setMsgTime(String msgTime) { this.msgTime = msgTime; }
    public String getDueDate() { return msgTime; }
    public String getEndTime() { return msgTime; }
    public String getTimeRange() { return msgTime; }

    /** The item's date: its time. */
    public String getDate() { return time; }
    public void setDate(String date) { this.time = date; }

    public String getDayIndex() { return dayIndex; }
    public void setDayIndex(String dayIndex) { this.dayIndex = dayIndex; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
