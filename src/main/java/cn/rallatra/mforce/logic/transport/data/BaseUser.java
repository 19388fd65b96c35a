package cn.rallatra.mforce.logic.transport.data;

/**
 * Base of the people and nodes of an organisation as the server sends and takes them: ids of the
 * person, the user account and the contact, where they belong (company, org, class, owner) and
 * their role there.
 */
public class BaseUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private long id;
    private long userId;
    private long contactId;
    private String name;
    private String avatar;
    private String mobile;
    private String type;
    private String position;
    private String level;
    private String state;
    private String opt;
    private String distribution;
    private String relationType;
    private long roleId;
    private long companyId;
    private long orgId;
    private long belongId;
    private long classId;
    private long ownerId;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final long getContactId() {
        return contactId;
    }

    public final void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setType(String type) {
        this.type = type;
    }

    /**
     * @return the person's position (title) in the org
     */
    public final String getPosition() {
        return position;
    }

    public final void setPosition(String position) {
        this.position = position;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final void setState(String state) {
        this.state = state;
    }

    /**
     * @param opt the operation the server applies to this person (e.g. add or change)
     */
    public final void setOpt(String opt) {
        this.opt = opt;
    }

    public final void setDistribution(String distribution) {
        this.distribution = distribution;
    }

    public final void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public final void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public final void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public final void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public final void setBelongId(long belongId) {
        this.belongId = belongId;
    }

    public final void setClassId(long classId) {
        this.classId = classId;
    }

    public final void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public final String getName() {
        return name;
    }

    /**
     * @return the contact type the person or entry has (e.g. 2 organisation, 11 class)
     */
    public final String getType() {
        return type;
    }

    public final String getState() {
        return state;
    }

    public final String getOpt() {
        return opt;
    }

    public final long getCompanyId() {
        return companyId;
    }

    public final long getOrgId() {
        return orgId;
    }

    public final long getClassId() {
        return classId;
    }
}
