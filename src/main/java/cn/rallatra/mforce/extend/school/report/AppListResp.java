/*
 * Response extending BaseResp that lists app groups, installed apps and all apps, plus a ts value.
 * Gson reads reqTimeStamp, but it has no getter here.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;

import java.util.List;

public class AppListResp extends BaseResp {
    private Long ts;
    private String reqTimeStamp;
    private List<SchoolAppGroup> appTypes;
    private List<AppInfo> installedApps;
    private List<AppInfo> apps;

    public final List<SchoolAppGroup> getAppTypes() {
        return appTypes;
    }

    public final List<AppInfo> getApps() {
        return apps;
    }

    public final List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public final Long getTs() {
        return ts;
    }
}
