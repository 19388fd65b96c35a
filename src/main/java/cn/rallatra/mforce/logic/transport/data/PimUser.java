package cn.rallatra.mforce.logic.transport.data;

/**
 * A person sent in a PIM payload: user id, name and kind.
 */
public class PimUser extends BaseEntity {

    private String name;
    private String type;
    private long userId;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }
}
