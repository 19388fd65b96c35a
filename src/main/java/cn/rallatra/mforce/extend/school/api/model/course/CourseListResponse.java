package cn.rallatra.mforce.extend.school.api.model.course;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.util.ArrayList;

/**
 * The server's answer to a course list request: the courses and the time the list last changed.
 * The list is empty when it has not changed since the time the request sent. An answer with
 * courses is kept in the settings as the JSON of {@link #toJson()}, and its time goes with the
 * next request.
 */
public class CourseListResponse extends BaseResp {

    private static final String TAG = "CourseListResponse";

    private Long updateTime;
    private ArrayList<CourseItem> items;

    /**
     * @return the answer, or null when the text is not one (the failure is logged)
     */
    public static CourseListResponse fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, CourseListResponse.class);
        } catch (Exception e) {
            Logger.error(TAG, "fromJson error", e);
            return null;
        }
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, CourseListResponse.class);
    }

    /**
     * @return when the list last changed (milliseconds), or null when the server sent no time
     */
    public final Long getUpdateTime() {
        return updateTime;
    }

    public final ArrayList<CourseItem> getItems() {
        return items;
    }
}
