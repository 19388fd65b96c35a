/*
 * A BaseUser with a numeric parent id, which reads 0 when unset, and a creation-time string that
 * has only a getter.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class Node extends BaseUser {
    private long parentId;

    private String createTime;

    public final long getParentId() {
        return parentId;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
