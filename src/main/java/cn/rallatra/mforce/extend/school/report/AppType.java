/*
 * Gson-populated record of an app category with name, status, sort and timestamps, exposed through
 * getters only.
 */
package cn.rallatra.mforce.extend.school.report;

public final class AppType {
    private String createTime;
    private int sort;
    private String status;
    private String type;
    private String lastModifyTime;
    private String name;
    /**
     * This is a primitive long, so a missing id reads as 0; type has no getter.
     */
    private long id;

    public final int getSort() {
        return sort;
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getStatus() {
        return status;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }
}
