/*
 * Exposes the behaviors, app entries, menus, app types and a timestamp string through the
 * AppDataSource interface. The class has no setters or constructor arguments, so the fields stay
 * null until something writes the private fields directly.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.extend.school.report.AppType;
import cn.rallatra.mforce.logic.AppDataSource;

import java.util.List;

public final class AppData implements AppDataSource {

    private List<Behavior> behaviors;

    private List<AppEntry> apps;

    private List<Menu> menus;

    private List<AppType> appTypes;

    private String ts;

    @Override
    public final List<Behavior> getBehaviors() {
        // Each getter returns the stored list itself, not a copy, so a caller that changes the
        // list changes this object.
        return this.behaviors;
    }

    @Override
    public final List<AppEntry> getApps() {
        return this.apps;
    }

    @Override
    public final List<Menu> getMenus() {
        return this.menus;
    }

    @Override
    public final List<AppType> getAppTypes() {
        return this.appTypes;
    }

    @Override
    public final String getTs() {
        return this.ts;
    }
}
