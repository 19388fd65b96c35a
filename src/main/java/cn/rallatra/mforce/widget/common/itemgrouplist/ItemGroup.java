package cn.rallatra.mforce.widget.common.itemgrouplist;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of list entries; ItemGroupListView shows the title above the entries.
 */
public class ItemGroup {
    private String title;
    private List<Object> items = new ArrayList<Object>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<?> items) {
        this.items = new ArrayList<Object>();
        if (items != null) {
            this.items.addAll(items);
        }
    }
}
