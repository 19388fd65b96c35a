package cn.rallatra.mforce.logic.model;

import com.google.gson.JsonParseException;

import java.util.List;

import cn.rallatra.mforce.utils.JsonUtils;

/**
 * A person of a school as the person info screens edit it: who it is (uid, type, org), how to
 * reach it, and its roles and subjects.
 */
public final class RelatedPerson {

    private Long id;
    private String uid;
    private String type;
    private String name;
    private String avatar;
    private String mobile;
    private String email;
    private Long birthday;
    private String signature;
    private String orgId;
    private String orgName;
    private List<RelationInfo> relations;
    private List<TeachInfo> teachInfos;

    /**
     * Reads person info JSON; null when it is not valid.
     */
    public static RelatedPerson parseRelatedPerson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, RelatedPerson.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public Long getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The birthday; 0 when none is known. */
    public Long getBirthday() {
        return birthday != null ? birthday : Long.valueOf(0L);
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public List<RelationInfo> getRelations() {
        return relations;
    }

    public void setRelations(List<RelationInfo> relations) {
        this.relations = relations;
    }

    public List<TeachInfo> getTeachInfos() {
        return teachInfos;
    }

    public void setTeachInfos(List<TeachInfo> teachInfos) {
        this.teachInfos = teachInfos;
    }
}
