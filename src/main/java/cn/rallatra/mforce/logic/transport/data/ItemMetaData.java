package cn.rallatra.mforce.logic.transport.data;

/**
 * One metadata value of an organisation or person (key and value; a custom field's name as its
 * label) in a sync payload.
 */
public class ItemMetaData extends BaseEntity {

    private String id;
    private String ownerId;
    private String key;
    private String value;
    private String label;
    private String operation;

    public final String getId() {
        return id;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }

    public final String getLabel() {
        return label;
    }

    public final String getOperation() {
        return operation;
    }
}
