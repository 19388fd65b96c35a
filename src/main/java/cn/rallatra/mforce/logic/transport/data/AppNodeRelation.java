package cn.rallatra.mforce.logic.transport.data;

/**
 * An app's link to one of its areas: aid the area (node), bid the app, role the user's state in it
 * (1 he may submit, 2 he has submitted).
 */
public final class AppNodeRelation extends BaseEntity {
    private String id;

    private String bid;

    private String aid;

    private String role;

    private String createTime;

    public final String getBid() {
        return bid;
    }

    public final String getAid() {
        return aid;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getRole() {
        return role;
    }

    public final String getId() {
        return id;
    }
}
