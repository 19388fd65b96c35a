package cn.rallatra.mforce.logic.model;

/**
 * A role of a person in an organization: the org and its group, the role's name and value, the
 * courses taught there and the role's status.
 */
public final class RelationInfo {

    private String id;
    private String name;
    private String value;
    private String orgId;
    private String groupName;
    private String courseNames;
    private String status;

    public RelationInfo(String id, String name, String orgId, String groupName, String courseNames) {
        this.id = id;
        this.name = name;
        this.orgId = orgId;
        this.groupName = groupName;
        this.courseNames = courseNames;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCourseNames() {
        return courseNames;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
