package cn.rallatra.mforce.logic.model;

/**
 * An entry of an item grid: its title and its icon, given by url, by resource or by type.
 */
public final class InfoItem {

    private final String title;
    private final String iconUrl;
    private final int iconResId;
    private final int iconType;

    public InfoItem(String title, String iconUrl, int iconResId, int iconType) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.iconResId = iconResId;
        this.iconType = iconType;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIconType() {
        return iconType;
    }
}
