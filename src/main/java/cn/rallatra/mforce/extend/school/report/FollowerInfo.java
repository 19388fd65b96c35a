/*
 * Gson-filled record of a follower with a follow flag, status, ids, type, class, school, avatar
 * and pinyin. Several setters let callers build or adjust an instance before use.
 */
package cn.rallatra.mforce.extend.school.report;

public final class FollowerInfo {
    /**
     * Held as an int flag rather than a boolean; setIsFollow changes it in place.
     */
    private int isFollow;
    private String status;
    private String lastModifyTime;
    private String followerId;
    private String appId;
    /**
     * A boxed Integer, so it can be null; clearType sets it back to null.
     */
    private Integer type;
    private String className;
    private String name;
    /**
     * This is a primitive long, so an absent userId reads as 0.
     */
    private long userId;
    private String schoolName;
    private String avatar;
    private String pinyin;

    public final int getIsFollow() {
        return isFollow;
    }

    public final void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final void setFollowerId(String followerId) {
        this.followerId = followerId;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getName() {
        return name;
    }

    public final String getPinyin() {
        return pinyin;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getClassName() {
        return className;
    }

    public final String getSchoolName() {
        return schoolName;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    public final Integer getType() {
        return type;
    }

    /**
     * Sets type to null, which is the same value it has when the JSON carried no type.
     */
    public final void clearType() {
        this.type = null;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getStatus() {
        return status;
    }
}
