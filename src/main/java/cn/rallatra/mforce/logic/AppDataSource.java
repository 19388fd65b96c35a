package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.extend.school.report.AppType;
import cn.rallatra.mforce.logic.transport.data.AppEntry;
import cn.rallatra.mforce.logic.transport.data.Behavior;
import cn.rallatra.mforce.logic.transport.data.Menu;

import java.util.List;

/**
 * The apps of a user as the server sends them: their behaviours, entries, menus and types, and
 * the stamp of this state.
 */
public interface AppDataSource {
    List<Behavior> getBehaviors();

    List<AppEntry> getApps();

    List<Menu> getMenus();

    List<AppType> getAppTypes();

    String getTs();
}
