/*
 * Records one relation between two entities named by aid and bid, with a role, type, info and
 * kind, all kept as strings. Its ids are strings, unlike the Long ids of MetaData2 and the long
 * parent id of Node, so matching across these types needs a conversion.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class NodeRelation extends BaseEntity {
    private String id;

    private String aid;

    private String bid;

    private String role;

    private String type;

    private String info;
    private String kind;

    public final String getType() {
        return type;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getAid() {
        return aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final String getBid() {
        return bid;
    }

    public final void setBid(String bid) {
        this.bid = bid;
    }

    public final String getInfo() {
        return info;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getRole() {
        return role;
    }

    public final void setKind(String kind) {
        this.kind = kind;
    }
}
