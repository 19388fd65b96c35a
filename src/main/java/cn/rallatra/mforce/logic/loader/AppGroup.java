package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.AppGroupHeader;
import cn.rallatra.mforce.ui.fragment.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one app type (AppType table), as an app list shows them under the type's name.
 */
public final class AppGroup {

    private final AppGroupHeader header;
    private final List<AppEntry> appEntries = new ArrayList<AppEntry>();

    public AppGroup(AppGroupHeader header) {
        this.header = header;
    }

    public AppGroupHeader getHeader() {
        return header;
    }

    public List<AppEntry> getAppEntries() {
        return appEntries;
    }

    /** The apps as list rows: id (and key) the app id, with its name, logo and type. */
    public List<AppItem> getItems() {
        List<AppItem> items = new ArrayList<AppItem>();
        for (AppEntry entry : appEntries) {
            AppItem item = new AppItem();
            item.setId(entry.getAppId());
            item.setName(entry.getName());
            item.setAvatar(entry.getLogoV1());
            item.setType(entry.getType());
            items.add(item);
        }
        return items;
    }
}
