/*
 * Holds one metadata value: owner, key, a payload string in obj, a type, modify and creation
 * times, and the node and property it belongs to. Every id is a boxed Long, so null marks an id
 * that was never given, distinct from 0.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class MetaData2 extends BaseEntity {
    private Long ownerId;

    private Long id;

    private String key;

    /**
     * The payload stays a plain string; nothing in this class parses or checks its contents.
     */
    private String obj;

    private String metaType;

    private String lastModifyTime;

    private String createTime;
    private Long nodeId;
    private Long propertyId;


    public final Long getId() {
        return this.id;
    }

    public final Long getOwnerId() {
        return this.ownerId;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getObj() {
        return this.obj;
    }

    public final void setObj(String obj) {
        this.obj = obj;
    }

    public final String getMetaType() {
        return this.metaType;
    }

    public final void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public final void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * @param nodeId the node whose property this value is
     */
    public final void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Together with setNodeId, this ties the value to one property of one node.
     */
    public final void setPropertyId(Long propertyId) {
        this.propertyId = propertyId;
    }
}
