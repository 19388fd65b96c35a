package cn.rallatra.mforce.logic.loader;

import java.util.ArrayList;

/**
 * A group of a grouped message list: its header and its items. The header counts the items.
 */
public class AppMsgGroup {

    private FeedGroupHeader header;
    private ArrayList<AppMsgItem> items;

    public FeedGroupHeader getHeader() {
        return header;
    }

    public void setHeader(FeedGroupHeader header) {
        this.header = header;
        if (header != null) {
            header.setItems(items);
        }
    }

    public ArrayList<AppMsgItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AppMsgItem> items) {
        this.items = items;
        if (header != null) {
            header.setItems(items);
        }
    }
}
