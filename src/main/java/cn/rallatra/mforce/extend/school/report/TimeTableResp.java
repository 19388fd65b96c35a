/*
 * Wraps the list of TimeTable entries parsed from a JSON string.
 */
package cn.rallatra.mforce.extend.school.report;

import com.google.gson.JsonSyntaxException;

import java.util.List;

import cn.rallatra.mforce.utils.JsonUtils;

public class TimeTableResp {
    private List<TimeTable> timeTables;

    /**
     * Only JsonSyntaxException is caught; it prints the stack trace and returns null, while other
     * Gson exceptions propagate to the caller.
     */
    public static TimeTableResp parse(String timeTableResp) {
        TimeTableResp resp = null;
        try {
            resp = JsonUtils.getGson().fromJson(timeTableResp, TimeTableResp.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return resp;
    }

    public final List<TimeTable> getTimeTables() {
        return timeTables;
    }
}
