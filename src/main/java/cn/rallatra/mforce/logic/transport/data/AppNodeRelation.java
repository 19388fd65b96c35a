package cn.rallatra.mforce.logic.transport.data;

/**
 * Relation record linking aid and bid. role is stored, but only id, aid, bid and createTime have
 * getters.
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

    public final String getId() {
        return id;
    }
}
