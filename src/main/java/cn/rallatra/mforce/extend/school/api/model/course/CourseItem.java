package cn.rallatra.mforce.extend.school.api.model.course;

import cn.rallatra.mforce.logic.transport.data.BaseEntity;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

/**
 * One entry of a course list: a top-level course (a grade) or a course under it. The chosen
 * top-level course is kept in the settings as the JSON of {@link #toJson()}.
 */
public class CourseItem extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "CourseItem";

    private Long id;
    private String name;

    /**
     * @return the item, or null when the text is not a course item (the failure is logged)
     */
    public static CourseItem fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, CourseItem.class);
        } catch (Exception e) {
            Logger.error(TAG, "fromJson error", e);
            return null;
        }
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, CourseItem.class);
    }

    /**
     * @return the id, or null when the server sent none
     */
    public final Long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }
}
