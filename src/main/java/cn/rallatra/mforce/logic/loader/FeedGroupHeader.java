package cn.rallatra.mforce.logic.loader;

import android.text.TextUtils;

import java.util.List;

/**
 * The header of a group of a grouped message list: the category's key, title and look, the
 * group's time, and how many items the group holds (kept by AppMsgGroup). A header with a title
 * shows the count and folds its group; one without is not shown.
 */
public class FeedGroupHeader {

    private String key;
    private String title;
    private String titleColor;
    private String iconUrl;
    private String description;
    private int sortIndex;
    private String time;
    private List<?> items;
    private int itemCount = -1;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCategoryKey() {
        return key;
    }

    public void setCategoryKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public boolean isTitleEmpty() {
        return TextUtils.isEmpty(title);
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /** Groups sort by their category's place. */
    public Integer getSortKey() {
        return sortIndex;
    }

    public void setSortOrder(int sortOrder) {
        this.sortIndex = sortOrder;
    }

    /** The group's time, milliseconds as text. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTime(long time) {
        this.time = String.valueOf(time);
    }

    public int getCount() {
        return itemCount >= 0 ? itemCount : items == null ? 0 : items.size();
    }

    /** The count the header shows, in place of its group's size. */
    public void setItemCount(int count) {
        this.itemCount = count;
    }

    public int getChildCount() {
        return getCount();
    }

    void setItems(List<?> items) {
        this.items = items;
    }

    public boolean isShowCount() {
        return !isTitleEmpty();
    }

    public boolean isCollapsible() {
        return !isTitleEmpty();
    }
}
