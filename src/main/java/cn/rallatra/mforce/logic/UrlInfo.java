package cn.rallatra.mforce.logic;

/**
 * Preview of a linked page: its title, description and icon.
 */
public final class UrlInfo {

    private String title;
    private String description;
    private String iconUri;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }
}
