package cn.rallatra.mforce.logic.loader;

/**
 * A row of the message list (MessageFragment): a conversation or an app with its latest message,
 * its unread count and the sending state of that message.
 */
public class MessageListItem {
    private String appId;
    private String contactId;
    private String name;
    private String avatar;
    private String content;
    private String logoUrl;
    private String otherPosition;
    private long timestamp;
    private int unreadCount;
    private int status;

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /** The chat's contact (a conversation's row). */
    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    /** The text shown beside the content for an app's message (its sender); none for a chat. */
    public final String getLogoUrl() {
        return logoUrl;
    }

    /** The second title (e.g. a contact's position). */
    public final String getOtherPosition() {
        return otherPosition;
    }

    public final void setOtherPosition(String otherPosition) {
        this.otherPosition = otherPosition;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** The latest message's state (a chat message's: 2 or 3 sending, 5 failed). */
    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
