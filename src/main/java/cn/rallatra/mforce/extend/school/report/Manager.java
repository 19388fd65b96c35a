/*
 * Manager entry with user id, name and avatar. Only userId can be set from code; name and avatar
 * come from Gson.
 */
package cn.rallatra.mforce.extend.school.report;

public final class Manager {
    private long userId;
    private String name;
    private String avatar;

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final String getName() {
        return name;
    }

    public final String getAvatar() {
        return avatar;
    }
}
