/*
 * Response extending BaseResp that carries a list of AppType entries, a list of FollowerInfo rows
 * and a name. Callers can set rows and name before toJsonString writes the whole object with Gson.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.JsonUtils;

import java.util.ArrayList;

public class AppCatalog extends BaseResp {
    private ArrayList<AppType> types;
    private ArrayList<FollowerInfo> rows;
    private String name;

    public final ArrayList<AppType> getTypes() {
        return types;
    }

    public final void setRows(ArrayList<FollowerInfo> rows) {
        this.rows = rows;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final ArrayList<FollowerInfo> getRows() {
        return rows;
    }

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, AppCatalog.class);
    }
}
