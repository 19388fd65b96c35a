package cn.rallatra.mforce.logic.transport.data;

/**
 * Reference to a user account by id.
 */
public class ContactUserRef extends BaseEntity {

    private long userId;

    public final void setUserId(long userId) {
        this.userId = userId;
    }
}
