/*
 * Response extending BaseResp that wraps a list of Manager entries. setManagers can replace the
 * list, and toJsonString writes the object back as JSON.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.JsonUtils;

import java.util.ArrayList;

public class ManagerListResp extends BaseResp {
    private ArrayList<Manager> managers;

    public final ArrayList<Manager> getManagers() {
        return managers;
    }

    public final void setManagers(ArrayList<Manager> managers) {
        this.managers = managers;
    }

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, ManagerListResp.class);
    }
}
