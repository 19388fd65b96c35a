/*
 * Holds one row of the apps list: its display text, avatar, app id, type and contact id, plus a
 * key that AppsAdapter uses to look up the row's badge count. AppsLoader fills these through the
 * setters and the adapter only reads them.
 */
package cn.rallatra.mforce.ui.fragment;

public final class AppItem {
    private String avatar;
    private String name;
    private String desc;
    private String id;
    private String type;
    private String contactId;
    private String key;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getKey() {
        // With no key set, the app id is the key, so rows that share an app id share one badge
        // count. Type "11" rows set "appId:contactId" so each contact's count is found separately.
        return key != null ? key : id;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
