package cn.rallatra.mforce.logic.loader;

/**
 * How a category of a grouped message list is headed: its key, title, title colour, icon,
 * description and place among the categories.
 */
public class CategoryTitle {

    private final String categoryKey;
    private final String title;
    private final String titleColor;
    private final String iconUrl;
    private final String description;
    private final int sortIndex;

    public CategoryTitle(String categoryKey, String title, String titleColor, String iconUrl,
            String description, int sortIndex) {
        this.categoryKey = categoryKey;
        this.title = title;
        this.titleColor = titleColor;
        this.iconUrl = iconUrl;
        this.description = description;
        this.sortIndex = sortIndex;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title as a header shows it: without the sort digit that the data puts before the words
     * ("1This week"), which the item sort keys (getTitle) begin with.
     */
    public String getName() {
        return title != null && title.length() > 1 && Character.isDigit(title.charAt(0)) ? title.substring(1) : title;
    }

    public String getCategoryName() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getSortOrder() {
        return sortIndex;
    }
}
