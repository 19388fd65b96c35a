package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.AppGroupHeader;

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
}
