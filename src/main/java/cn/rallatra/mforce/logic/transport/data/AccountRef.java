/*
 * Pairs a user id with a type id, both longs that read 0 when unset; the user id has a getter and
 * a setter, the type id only a setter.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class AccountRef {

    public AccountRef() {

    }

    private long userId;

    private long typeId;


    public final long getUserId() {
        return this.userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final void setTypeId(long typeId) {
        this.typeId = typeId;
    }
}
