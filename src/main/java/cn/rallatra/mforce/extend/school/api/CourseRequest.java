package cn.rallatra.mforce.extend.school.api;

/**
 * Params of a course list request (types 6144 and 6145 of CourseRequestHelper): the app and
 * school, the list's type ("1" is the top-level list) or the parent course of a sub-list, the
 * user whose cache keeps the answer, and the time of the list the cache holds (0 for none).
 */
public class CourseRequest {

    private String appId;
    private String schoolId;
    private String type;
    private String parentId;
    private String userId;
    private long updateTime;

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getSchoolId() {
        return schoolId;
    }

    public final void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * @return the list's type; null for a sub-list
     */
    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    /**
     * @return the parent course of a sub-list; null for a list by type
     */
    public final String getParentId() {
        return parentId;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
