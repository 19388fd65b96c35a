package cn.rallatra.mforce.widget.adapter;

/**
 * One entry of the growth list's add menu: its title, the kind of button, and the behavior it
 * opens with its extension type.
 */
final class GrowthMenuItem {

    private String title;
    private String type;
    private String behaviorId;
    private String extensionType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBehaviorId() {
        return behaviorId;
    }

    public void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }
}
