package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonArray;

public class UseStatisticsResp extends BaseResp {
    private JsonArray useStatistics;

    public final JsonArray getUseStatistics() {
        return this.useStatistics;
    }
}
