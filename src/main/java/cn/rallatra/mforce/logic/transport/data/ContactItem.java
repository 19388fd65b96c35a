package cn.rallatra.mforce.logic.transport.data;

/**
 * A person or organisation a message names (a receiver, a participant or a liker): ids, names and
 * kinds, the state of the entry and how it was picked.
 */
public class ContactItem extends BaseEntity {

    private String cgId;
    private String classId;
    private String contactId;
    private String contactType;
    private String extra;
    private String id;
    private String key;
    private String name;
    private String role;
    private String status;
    private String type;
    private String userId;
    private String userName;
    private String value;
    private String avatar;
    private String behaviorId;
    private String category;
    private String contactName;
    private String iconUrl;
    private String level;
    private boolean marked;
    private String msgId;
    private String recipientType;
    private String userType;

    public final String getCgId() {
        return cgId;
    }

    public final String getClassId() {
        return classId;
    }

    public final void setClassId(String classId) {
        this.classId = classId;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getContactType() {
        return contactType;
    }

    public final void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getRole() {
        return role;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getValue() {
        return value;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getRecipientType() {
        return recipientType;
    }

    public final void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    public final void setUserType(String userType) {
        this.userType = userType;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }
}
