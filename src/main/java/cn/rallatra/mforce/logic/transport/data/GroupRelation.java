package cn.rallatra.mforce.logic.transport.data;

/**
 * A person's place in an organisation (class, course, position) as the org requests send and
 * answer it; operation "d" removes it.
 */
public class GroupRelation extends BaseEntity {

    private String name;
    private String contactId;
    private String operation;
    private String relationId;
    private String groupId;
    private String type;
    private String targetId;

    public final String getName() {
        return name;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getOperation() {
        return operation;
    }

    public final void setOperation(String operation) {
        this.operation = operation;
    }

    public final String getRelationId() {
        return relationId;
    }

    public final void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public final String getTargetId() {
        return targetId;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
